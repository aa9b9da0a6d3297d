package unnamed;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class DateUtil {
    public static DateValue now() {
        // Millisecond precision, from the system clock.
        return new DateValue(System.currentTimeMillis());
    }

    /**
     * Null stays null.
     */
    public static DateValue toDateValue(Date date) {
        return date == null ? null : new DateValue(date.getTime());
    }

    /**
     * Midnight of the day, in the local time zone; month 1 is January.
     */
    public static DateValue of(int year, int month, int day) {
        // An invalid date, such as month 13 or 30 February, throws DateTimeException.
        return new DateValue(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }
}
