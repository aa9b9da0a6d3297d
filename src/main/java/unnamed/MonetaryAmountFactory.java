package unnamed;

import java.math.BigDecimal;

/**
 * Decimals under the names DocumentItem's callers use: a is zero.
 */
public class MonetaryAmountFactory extends Decimals {
    public static final Decimal a = ZERO;

    public static Decimal a(BigDecimal value) {
        return valueOf(value);
    }
}
