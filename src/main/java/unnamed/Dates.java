/*
 * Turns a DateValue into a PosDate built from its epoch milliseconds.
 */
package unnamed;

public class Dates extends DateUtil {
    /**
     * Null stays null.
     */
    public static PosDate fromValue(DateValue value) {
        return value == null ? null : new PosDate(value.toDate().getTime());
    }
}
