package unnamed;

import java.util.Date;

public class DateUtil {
    public static DateValue now() {
        return new DateValue(System.currentTimeMillis());
    }

    /**
     * Null stays null.
     */
    public static DateValue toDateValue(Date date) {
        return date == null ? null : new DateValue(date.getTime());
    }
}
