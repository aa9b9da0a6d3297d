/*
 * Wraps a BigDecimal; each arithmetic method returns a new Decimal and leaves both operands as
 * they were, and equality goes by numeric value, not scale.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An immutable amount. Rounding is half up.
 */
public class Decimal implements Comparable<Decimal> {
    private final BigDecimal value;

    public Decimal(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal value() {
        return value;
    }

    public Decimal add(Decimal other) {
        return new Decimal(value.add(other.value));
    }

    public Decimal subtract(Decimal other) {
        return new Decimal(value.subtract(other.value));
    }

    /**
     * Exact, with no rounding: the scale is the sum of both scales, so 1.25 times 0.5 gives 0.625.
     */
    public Decimal multiply(Decimal other) {
        return new Decimal(value.multiply(other.value));
    }

    public Decimal round(int scale) {
        // Example: 2.345 at scale 2 gives 2.35 and -2.345 gives -2.35, as ties go away from zero.
        return new Decimal(value.setScale(scale, RoundingMode.HALF_UP));
    }

    @Override
    public int compareTo(Decimal other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object other) {
        // 1.0 equals 1.00; hashCode strips trailing zeros so that both also hash alike.
        return other instanceof Decimal && compareTo((Decimal) other) == 0;
    }

    @Override
    public int hashCode() {
        return value.stripTrailingZeros().hashCode();
    }

    @Override
    public String toString() {
        return value.toPlainString();
    }

    /**
     * Formats with a java.text.DecimalFormat pattern, '.' as the decimal point, half up.
     */
    public String format(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * The quotient to the given number of places, rounded half up.
     */
    public Decimal divide(Decimal divisor, int scale) {
        // Example: 10 divided by 3 at scale 2 gives 3.33; a zero divisor throws
        // ArithmeticException.
        return new Decimal(value.divide(divisor.value, scale, RoundingMode.HALF_UP));
    }

    public Decimal scaleByPowerOfTen(int n) {
        // Example: 12.5 with n = 2 gives 1250 and with n = -2 gives 0.125; nothing is rounded.
        return new Decimal(value.scaleByPowerOfTen(n));
    }
}
