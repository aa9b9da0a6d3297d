/*
 * A DataRecord under its own name that adds nothing to it.
 */
package unnamed;

public class ValueStruct extends DataRecord {
}
