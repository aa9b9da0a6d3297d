package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values, most often records. The element type is the one each caller names.
 */
public class DataList implements JsonValue {
    private final List<Object> items = new ArrayList<>();

    public DataList(Enum<?> elementType) {
    }

    public void add(Object item) {
        items.add(item);
    }

    /**
     * An index outside 0 to size()-1 throws IndexOutOfBoundsException.
     */
    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    @Override
    public String toString() {
        // Prints the items in the order they were added.
        return items.toString();
    }
}
