package unnamed;

import java.util.ArrayList;

/**
 * SqlParams under the names of its positional callers: a parameter bound to the ? marker of its
 * 1-based index.
 */
public class QueryHelper extends SqlParams {
    protected QueryHelper(String name, int index, Object value) {
        super(name, index, value);
    }

    public static ArrayList newParams() {
        return newList();
    }

    public static RowMapper defaultMapper() {
        return new RowMapper();
    }

    public static SqlParams param(int index, Object value) {
        // The name is left null, so only the index places the value.
        return new SqlParams(null, index, value);
    }

    public static int executeInsert(DbConnection connection, String sql, ArrayList params, String keyName, boolean release) {
        // Passes keyName to execute and returns its result unchanged.
        return execute(connection, sql, params, keyName, release);
    }

    public static RowCursor openCursor(DbConnection connection, String sql, ArrayList params, RowMapper mapper, boolean release) {
        // The result set is wrapped, not read, so rows are fetched as the caller calls next.
        return new RowCursor(query(connection, sql, params, mapper, release));
    }

    /**
     * The first row as a Struct, or null when there is none.
     */
    public static Struct queryRow(DbConnection connection, String sql, ArrayList params, RowMapper mapper, boolean release) {
        RowCursor rows = openCursor(connection, sql, params, mapper, release);
        // Only the first row is taken; further rows are left unread.
        return rows.next() ? rows.current() : null;
    }
}
