/*
 * A DataList under its own name, typed by the element kind given.
 */
package unnamed;

public class StructList extends DataList {
    public StructList(Enum<?> elementType) {
        super(elementType);
    }
}
