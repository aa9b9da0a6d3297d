/*
 * Gives a new, empty PriceList on each call.
 */
package unnamed;

public class PriceLists {
    public static PriceList createDefault() {
        return new PriceList();
    }
}
