package unnamed;

import java.util.ArrayList;

/**
 * A stored document as the POS matching sees it: its id, whether it is active, and the document
 * it is linked to by its kind-137 text (0 when it has no link).
 */
public class Document {
    private final int id;
    private final int active;
    private final int targetDocId;

    private Document(int id, int active, int targetDocId) {
        this.id = id;
        this.active = active;
        this.targetDocId = targetDocId;
    }

    /**
     * Null when there is no such document.
     */
    public static Document findById(int docId, DbConnection connection, boolean closeConnection) {
        // The max subquery gives one value even when a document has several kind-137 texts.
        String sql = "select d.DokId, d.Aktywny, (select max(Tekst) from TekstDok td where td.DokId=d.DokId and td.Znaczenie=:dZnaczenie) as DokIdPow from Dok d where d.DokId=:dDokId";
        ArrayList args = QueryHelper.newParams();
        args.add(QueryHelper.param("dDokId", docId));
        args.add(QueryHelper.param("dZnaczenie", 137));
        Struct row = QueryHelper.queryRow(connection, sql, args, null, closeConnection);
        if (row == null) {
            return null;
        }
        // A document with no kind-137 text is taken as having no link, so it reads as 0.
        int target = row.getValue("DokIdPow") != null ? row.getInteger("DokIdPow") : 0;
        return new Document(row.getInteger("DokId"), row.getInteger("Aktywny"), target);
    }

    /**
     * Like findById, but a missing document throws.
     */
    public static Document getById(int docId, DbConnection connection, boolean closeConnection) throws DataException {
        // Connection handling is the same as in findById; only a missing row is treated
        // differently.
        Document document = findById(docId, connection, closeConnection);
        if (document == null) {
            throw new DataException("No document " + docId);
        }
        return document;
    }

    public int getId() {
        return id;
    }

    public int getActive() {
        return active;
    }

    public int getTargetDocId() {
        return targetDocId;
    }
}
