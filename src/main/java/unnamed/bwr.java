package unnamed;

/**
 * DataList under the one-letter readers LoyaltyRules uses.
 */
public class bwr extends DataList {
    public bwr(Enum<?> elementType) {
        super(elementType);
    }

    public Object a(int index) {
        return get(index);
    }

    public int b() {
        return size();
    }
}
