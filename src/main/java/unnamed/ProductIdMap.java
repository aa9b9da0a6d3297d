package unnamed;

/**
 * The caller's map from an old product id to a new one; -1 when it has none.
 */
public interface ProductIdMap {
    /**
     * Callers must treat -1 as no mapping, not as an id.
     */
    int newId(int productId);
}
