/*
 * A DataList under its own name, typed by the element kind given.
 */
package unnamed;

public class ValueArray extends DataList {
    public ValueArray(Enum<?> elementType) {
        super(elementType);
    }
}
