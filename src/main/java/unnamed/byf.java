package unnamed;

import java.util.Date;

/**
 * DateValue under the one-letter names LoyaltyRules uses.
 */
public class byf extends DateValue {
    public byf(long time) {
        super(time);
    }

    public Date a() {
        return toDate();
    }

    public String a(String pattern) {
        return format(pattern);
    }

    public Date l() {
        return toDate();
    }
}
