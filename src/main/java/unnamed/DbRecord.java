package unnamed;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * A row: column names to values. Names are looked up without regard to case, as SQL Server does.
 * The readers convert what the database gives to the type they return; an absent or null value
 * reads as null.
 */
public class DbRecord {
    protected final Map<String, Object> values;

    public DbRecord() {
        // Keys ignore case, so DOKID and DokId are one column. A second put replaces the value and
        // keeps the first spelling of the key.
        values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    /**
     * A view of the same values under another record type; changes through it stay in source.
     */
    protected DbRecord(DbRecord source) {
        // Shares the map, so a put through either record shows in both.
        values = source.values;
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public Integer getInt(String name) {
        Object value = values.get(name);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            // Narrowed by intValue: 2.9 gives 2, and a long beyond the int range wraps.
            return ((Number) value).intValue();
        }
        if (value instanceof Decimal) {
            return ((Decimal) value).value().intValue();
        }
        if (value instanceof Boolean) {
            // true gives 1 and false gives 0.
            return ((Boolean) value) ? 1 : 0;
        }
        // Text is trimmed and then parsed; text that is not a number throws NumberFormatException.
        return Integer.valueOf(value.toString().trim());
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Decimal getDecimal(String name) {
        Object value = values.get(name);
        if (value == null || value instanceof Decimal) {
            return (Decimal) value;
        }
        if (value instanceof BigDecimal) {
            return new Decimal((BigDecimal) value);
        }
        // Any other type is parsed from its text, so "12.50" gives 12.50 and text that is not a
        // number throws NumberFormatException.
        return new Decimal(new BigDecimal(value.toString().trim()));
    }

    public Date getDate(String name) {
        Object value = values.get(name);
        if (value instanceof DateValue) {
            return ((DateValue) value).toDate();
        }
        if (value instanceof LocalDateTime) {
            // Timestamp.valueOf reads the LocalDateTime in the default zone.
            return java.sql.Timestamp.valueOf((LocalDateTime) value);
        }
        // Any other non-Date value throws ClassCastException.
        return (Date) value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
