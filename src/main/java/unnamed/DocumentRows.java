package unnamed;

import java.util.ArrayList;

public class DocumentRows {
    /**
     * The Dok row with that id, or null when there is none.
     */
    public static Struct findById(int docId, DbConnection connection, boolean closeConnection) {
        ArrayList args = QueryHelper.newParams();
        args.add(QueryHelper.param("dDokId", docId));
        // Only the first matching row is returned; closeConnection is passed on to the query.
        return QueryHelper.queryRow(connection, "select * from Dok where DokId=:dDokId", args, null, closeConnection);
    }

    /**
     * The Dok row with that id as a POS document's row, or null when there is none.
     */
    public static DocumentRow load(int docId, DbConnection connection, boolean closeConnection) {
        Struct row = findById(docId, connection, closeConnection);
        // A missing row stays null rather than becoming an empty DocumentRow.
        return row == null ? null : new DocumentRow(row);
    }
}
