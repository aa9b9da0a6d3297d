package unnamed;

/**
 * DbResultSet under the name LoyaltyRules uses.
 */
public class bwc extends DbResultSet {
    protected bwc(DbResultSet source) {
        super(source);
    }
}
