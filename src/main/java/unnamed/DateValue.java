/*
 * Wraps epoch milliseconds and shows them as a java.util.Date, a java.sql.Date or text in the
 * default time zone.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A point in time, to the millisecond. Only DateTime's day arithmetic changes it.
 */
public class DateValue implements Comparable<DateValue> {
    /**
     * equals and hashCode read this field, so a DateTime changed in place also changes its hash.
     */
    protected long time;

    public DateValue(long time) {
        this.time = time;
    }

    public Date toDate() {
        return new Date(time);
    }

    public java.sql.Date toSqlDate() {
        return new java.sql.Date(time);
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern).format(toDate());
    }

    @Override
    public int compareTo(DateValue other) {
        return Long.compare(time, other.time);
    }

    @Override
    public boolean equals(Object other) {
        // Any subclass counts, so a DateTime equals a DateValue of the same millisecond.
        return other instanceof DateValue && ((DateValue) other).time == time;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(time);
    }

    @Override
    public String toString() {
        return format("yyyy-MM-dd HH:mm:ss.SSS");
    }
}
