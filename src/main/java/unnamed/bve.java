package unnamed;

/**
 * A record that LoyaltyRules fills: a is put.
 */
public class bve extends bwo {
    public bve() {
    }

    protected bve(DbRecord source) {
        super(source);
    }

    public void a(String name, Object value) {
        put(name, value);
    }
}
