/*
 * Wraps each DokFiskalny id of one document in an immutable link; the private constructor means
 * links are made only by findByDocId.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A fiscal record (DokFiskalny) linked to a document.
 */
public class FiscalDocLink {
    private final int id;

    private FiscalDocLink(int id) {
        this.id = id;
    }

    /**
     * The document's fiscal records, the lowest id first.
     */
    public static ArrayList findByDocId(int docId, DbConnection connection, boolean closeConnection) {
        ArrayList args = QueryHelper.newParams();
        args.add(QueryHelper.param("dDokId", docId));
        // The order by puts the lowest id first, so a caller taking element 0 gets the document's
        // first fiscal record.
        RowCursor rows = QueryHelper.openCursor(connection, "select DokFiskId from DokFiskalny where DokId=:dDokId order by DokFiskId", args, null, closeConnection);
        ArrayList result = new ArrayList();
        while (rows.next()) {
            result.add(new FiscalDocLink(rows.current().getInteger("DokFiskId")));
        }
        return result;
    }

    public int getId() {
        return id;
    }
}
