package unnamed;

/**
 * The list LoyaltyRules fills with records.
 */
public class bva extends bwr {
    public bva(bwp elementType) {
        super(elementType);
    }

    public void a(bve item) {
        add(item);
    }
}
