/*
 * A StructList made with the element type its caller names, adding nothing.
 */
package unnamed;

public class ArrayStructList extends StructList {
    public ArrayStructList(Enum<?> elementType) {
        super(elementType);
    }
}
