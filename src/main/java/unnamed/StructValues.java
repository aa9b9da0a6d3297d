package unnamed;

public class StructValues {
    /**
     * An absent or null value reads as false.
     */
    public static boolean getBoolean(Struct row, String name) {
        // Boolean.TRUE.equals keeps a null from being unboxed into an exception.
        return Boolean.TRUE.equals(row.getBoolean(name));
    }

    /**
     * An absent or null value reads as null; a value that is no date throws.
     */
    public static DateTime getDateTime(Struct row, String name) throws StructException {
        try {
            return DateTimes.of(row.getDate(name));
        } catch (ClassCastException e) {
            throw new StructException("Not a date: " + name, e);
        }
    }
}
