package unnamed;

/**
 * Options of a price lookup; DocumentFactory asks with the defaults.
 */
public class PriceOptions {
}
