package unnamed;

import java.util.Date;

/**
 * DateUtil under the one-letter names LoyaltyRules uses.
 */
public class byi extends DateUtil {
    public static byf a() {
        return new byf(now().toDate().getTime());
    }

    public static byf a(Date date) {
        return new byf(date.getTime());
    }

    public static byf a(int year, int month, int day) {
        return new byf(of(year, month, day).toDate().getTime());
    }
}
