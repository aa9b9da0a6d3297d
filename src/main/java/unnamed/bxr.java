package unnamed;

/**
 * The caller's map between ids and its keys.
 */
public interface bxr {
    bwj a(int id);

    int a(bwj key);
}
