/*
 * Makes DateTime values, which add day arithmetic, from the clock or from a java.util.Date.
 */
package unnamed;

import java.util.Date;

public class DateTimes extends DateUtil {
    public static DateTime now() {
        return of(DateUtil.now().toDate());
    }

    /**
     * Null stays null.
     */
    public static DateTime of(Date date) {
        return date == null ? null : new DateTime(date.getTime());
    }
}
