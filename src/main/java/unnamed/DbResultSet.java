package unnamed;

import java.util.List;

/**
 * The rows of a query, read when it ran, so they stay readable after the connection is released.
 * next() moves to the following row; current() gives that row as a record.
 */
public class DbResultSet {
    private final List<DbRecord> rows;
    /**
     * Starts at -1 so the first next() lands on row 0.
     */
    private int position = -1;

    public DbResultSet(List<DbRecord> rows) {
        this.rows = rows;
    }

    protected DbResultSet(DbResultSet source) {
        this.rows = source.rows;
        this.position = source.position;
    }

    public boolean next() {
        position++;
        return position < rows.size();
    }

    public DbRecord current() {
        // Valid only after next() has returned true; otherwise it throws
        // IndexOutOfBoundsException.
        return rows.get(position);
    }

    public void close() {
        // Moves past the end so next() returns false. The rows themselves are kept.
        position = rows.size();
    }
}
