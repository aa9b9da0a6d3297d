package unnamed;

/**
 * DbConnection under the name LoyaltyRules uses.
 */
public class boa extends DbConnection {
    public boa(String url) {
        super(url);
    }
}
