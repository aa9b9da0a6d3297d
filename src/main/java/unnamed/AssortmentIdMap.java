package unnamed;

/**
 * The caller's map to a new assortment id, from the old id or from the name; -1 when it has none.
 */
public interface AssortmentIdMap {
    /**
     * Gives -1 rather than throwing when no new id is known.
     */
    int newId(int asortId);

    int newId(String asortName);
}
