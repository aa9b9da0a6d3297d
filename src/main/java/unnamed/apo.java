package unnamed;

/**
 * The caller's map from an old product id to a new one; -1 when it has none.
 */
public interface apo {
    int a(int productId);
}
