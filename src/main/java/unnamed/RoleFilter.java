package unnamed;

/**
 * Which warehouses a change query keeps by the rola of their shop: DIFFERENT those whose rola is
 * not 2, ONLY those whose rola is 2.
 */
public enum RoleFilter {
    /**
     * There are exactly two values; no filter keeps every warehouse.
     */
    DIFFERENT,
    ONLY
}
