/*
 * Forwards each call unchanged to the SqlParams method it renames.
 */
package unnamed;

import java.util.ArrayList;

/**
 * SqlParams under the names DocumentFactory uses.
 */
public class Queries extends SqlParams {
    protected Queries(String name, int index, Object value) {
        super(name, index, value);
    }

    public static ArrayList newParameters() {
        return newList();
    }

    public static SqlParams parameter(String name, Object value) {
        return param(name, value);
    }

    public static DataRecord selectFirst(DbConnection connection, String sql, ArrayList params, RowMapper mapper, boolean release) {
        // A null row passes the cast as null; a record that is not a DataRecord throws
        // ClassCastException.
        return (DataRecord) queryOne(connection, sql, params, mapper, release);
    }
}
