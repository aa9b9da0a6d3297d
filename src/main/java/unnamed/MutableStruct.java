/*
 * A Struct that adds only a public no-argument constructor.
 */
package unnamed;

public class MutableStruct extends Struct {
    public MutableStruct() {
    }
}
