package unnamed;

import java.math.BigDecimal;

/**
 * Decimal under the one-letter names LoyaltyRules uses.
 */
public class byk extends Decimal {
    public byk(BigDecimal value) {
        super(value);
    }

    public byk a(byk other) {
        return new byk(add(other).value());
    }

    public String a(String pattern) {
        return format(pattern);
    }

    public String a(int scale) {
        return round(scale).toString();
    }

    public BigDecimal e() {
        return value();
    }
}
