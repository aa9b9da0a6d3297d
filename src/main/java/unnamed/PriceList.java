package unnamed;

/**
 * A price list that a document is priced from.
 */
public class PriceList {
}
