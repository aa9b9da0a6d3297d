package unnamed;

/**
 * The key by which a caller names a row; its bxr turns it into the id and back.
 */
public interface bwj {
}
