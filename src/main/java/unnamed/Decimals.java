package unnamed;

import java.math.BigDecimal;

public class Decimals {
    public static final Decimal ZERO = new Decimal(BigDecimal.ZERO);
    public static final Decimal ONE = new Decimal(BigDecimal.ONE);

    public static Decimal valueOf(int value) {
        return new Decimal(BigDecimal.valueOf(value));
    }

    public static Decimal valueOf(BigDecimal value) {
        return new Decimal(value);
    }

    /**
     * The same amount; null gives zero.
     */
    public static Decimal valueOf(Decimal value) {
        // Null becomes zero, so sums over missing amounts do not throw.
        return value == null ? ZERO : value;
    }

    /**
     * Reads a plain number such as "12.5"; other text throws NumberFormatException.
     */
    public static Decimal valueOf(String text) {
        // The text is not trimmed, so " 12.5" throws as well.
        return new Decimal(new BigDecimal(text));
    }
}
