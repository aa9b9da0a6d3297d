package unnamed;

/**
 * The caller's map to a new assortment id, from the old id or from the name; -1 when it has none.
 */
public interface apn {
    int a(int asortId);

    int a(String asortName);
}
