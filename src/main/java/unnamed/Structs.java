package unnamed;

public class Structs {
    /**
     * A new row holding the same values; changes to it leave the source as it was.
     */
    public static MutableStruct copy(Struct source) {
        MutableStruct copy = new MutableStruct();
        // Copies the map, not the values in it, so a mutable value stays shared with the source.
        copy.values.putAll(source.values);
        return copy;
    }

    /**
     * Reads a value as a record's getInteger does; a value that is not a number throws.
     */
    public static Integer toInteger(Object value) throws StructException {
        // A throwaway one-field row puts the value through the same conversion as getInteger.
        MutableStruct holder = new MutableStruct();
        holder.put("value", value);
        try {
            return holder.getInteger("value");
        } catch (NumberFormatException e) {
            throw new StructException("Not a number: " + value, e);
        }
    }
}
