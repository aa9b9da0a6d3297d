package unnamed;

/**
 * The key by which a caller names a row; its RowKeyMap turns it into the id and back.
 */
public interface RowKey {
}
