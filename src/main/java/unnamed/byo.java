package unnamed;

/**
 * Decimals under the one-letter names LoyaltyRules uses: a is zero, b is one.
 */
public class byo extends Decimals {
    public static final byk a = new byk(ZERO.value());
    public static final byk b = new byk(ONE.value());

    public static byk a(String text) {
        return new byk(valueOf(text).value());
    }

    public static byk a(Decimal value) {
        return new byk(valueOf(value).value());
    }
}
