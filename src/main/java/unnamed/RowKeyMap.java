package unnamed;

/**
 * The caller's map between ids and its keys.
 */
public interface RowKeyMap {
    /**
     * The two methods are meant to be inverses: toId(toKey(id)) gives back id.
     */
    RowKey toKey(int id);

    int toId(RowKey key);
}
