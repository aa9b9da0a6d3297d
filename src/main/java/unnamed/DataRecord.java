/*
 * Lets code fill a record by put and read it back with lenient conversions; names stay
 * case-insensitive as in DbRecord.
 */
package unnamed;

/**
 * A record that is filled by put, with the readers of the data a POS register sends.
 */
public class DataRecord extends DbRecord {
    public DataRecord() {
    }

    protected DataRecord(DbRecord source) {
        super(source);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }

    public Object get(String name) {
        return getValue(name);
    }

    public Integer getInteger(String name) {
        return getInt(name);
    }

    public Boolean getBoolean(String name) {
        Object value = values.get(name);
        // A number is true when its int part is nonzero, so 0.5 reads false; text is true only for
        // "true" in any case or "1", so "yes" reads false.
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    public DateValue getDateValue(String name) {
        Object value = values.get(name);
        if (value == null || value instanceof DateValue) {
            return (DateValue) value;
        }
        // Any other value goes through getDate, so a java.util.Date or LocalDateTime becomes a new
        // DateValue.
        return DateUtil.toDateValue(getDate(name));
    }

    public DataRecord getRecord(String name) {
        return (DataRecord) values.get(name);
    }

    public DataList getList(String name) {
        return (DataList) values.get(name);
    }
}
