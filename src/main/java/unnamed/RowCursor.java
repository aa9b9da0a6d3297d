package unnamed;

/**
 * DbResultSet under the name of PosDocumentFinder's cursors: the current row is a Struct.
 */
public class RowCursor extends DbResultSet {
    protected RowCursor(DbResultSet source) {
        super(source);
    }

    @Override
    public Struct current() {
        // Each call wraps the row anew, so two calls give distinct objects.
        return new Struct(super.current());
    }
}
