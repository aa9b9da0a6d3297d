package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.logging.Level;

/**
 * Turns a Decimal into the BigDecimal a column takes: an amount with four places, a percent with
 * two. Null stays null. A value that loses digits is logged.
 */
public class DecimalConverter {
    public static BigDecimal toAmount(Decimal value, AppLogger logger) {
        return convert(value, 4, logger);
    }

    public static BigDecimal toPercent(Decimal value, AppLogger logger) {
        return convert(value, 2, logger);
    }

    private static BigDecimal convert(Decimal value, int scale, AppLogger logger) {
        if (value == null) {
            return null;
        }
        // For example, 1.23456 as an amount gives 1.2346, and 12.345 as a percent gives 12.35.
        BigDecimal converted = value.value().setScale(scale, RoundingMode.HALF_UP);
        // compareTo ignores scale, so padding with zeros is not logged; only a lost digit is.
        if (logger != null && converted.compareTo(value.value()) != 0) {
            logger.log(Level.FINE, "Rounded " + value + " to " + converted);
        }
        return converted;
    }
}
