package unnamed;

import java.util.ArrayList;

/**
 * SqlParams under the one-letter names LoyaltyRules uses.
 */
public class bpa extends SqlParams {
    protected bpa(String name, int index, Object value) {
        super(name, index, value);
    }

    /**
     * A new list holding one parameter: the id that the map gives for the caller's key.
     */
    public static ArrayList a(String name, bwj key, bxr map) {
        return b(name, map.a(key));
    }

    public static bwc a(boa connection, String sql, ArrayList params, bwk mapper, boolean release) {
        return new bwc(query(connection, sql, params, mapper, release));
    }

    public static bwo b(boa connection, String sql, ArrayList params, bwk mapper, boolean release) {
        DbRecord row = queryOne(connection, sql, params, mapper, release);
        return row == null ? null : new bwo(row);
    }
}
