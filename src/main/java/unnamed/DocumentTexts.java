package unnamed;

import java.util.ArrayList;

public class DocumentTexts {
    /**
     * The TekstDok rows of one kind whose text is exactly the given one, in DokId order.
     */
    public static RowCursor findByText(DbConnection connection, int kind, String text, boolean closeConnection) {
        ArrayList args = QueryHelper.newParams();
        args.add(QueryHelper.param("dZnaczenie", kind));
        args.add(QueryHelper.param("dTekst", text));
        // Matching is plain equality under the database's collation; no match gives a cursor with
        // no rows.
        return QueryHelper.openCursor(connection, "select * from TekstDok where Znaczenie=:dZnaczenie and Tekst=:dTekst order by DokId", args, null, closeConnection);
    }
}
