package unnamed;

import java.util.ArrayList;

/**
 * Finds stored documents by the key kept in their kind-16 text, and sets and clears the per-POS
 * flags. The key is code;POS;system number;time in epoch millis, then ;shop when a shop number
 * (0 or more) is given; it is matched as a prefix, so a key without a shop also finds texts
 * saved with one. Failures come back as DataException.
 */
public class DocumentReferences {

    /**
     * The newest (highest DokId) document with that key, or 0 when there is none.
     */
    public static int findDocId(String code, int posId, DateTime time, int systemNumber, DbConnection connection, boolean closeConnection, int shopNumber) throws DataException {
        return find(code, posId, time, systemNumber, connection, closeConnection, shopNumber, null);
    }

    /**
     * As findDocId, counting only a document whose kind-137 text links it to targetDocId.
     */
    public static int findDocIdFor(String code, int posId, DateTime time, int systemNumber, DbConnection connection, boolean closeConnection, int shopNumber, int targetDocId) throws DataException {
        // Boxed so that find can tell a link condition from none, which it gets as null.
        return find(code, posId, time, systemNumber, connection, closeConnection, shopNumber, Integer.valueOf(targetDocId));
    }

    /**
     * Sets the flag of the POS to key, in place of the key it held.
     */
    public static void setFlag(int posId, int flag, String key, DbConnection connection, boolean closeConnection) throws DataException {
        try {
            // The old flag goes first, with the connection kept open, so the POS ends up holding
            // this key instead of both the old and the new one.
            clearFlag(connection, posId, flag, false);
            ArrayList args = QueryHelper.newParams();
            args.add(QueryHelper.param("dNrKasy", posId));
            args.add(QueryHelper.param("dFlaga", flag));
            args.add(QueryHelper.param("dKlucz", key));
            QueryHelper.execute(connection, "insert into FlagaKasy(NrKasy, Flaga, Klucz) values (:dNrKasy, :dFlaga, :dKlucz)", args, null, false);
        } catch (RuntimeException e) {
            throw new DataException(e.getMessage(), e);
        } finally {
            // Released after both statements, even on failure, but only if the caller asked.
            if (closeConnection) {
                connection.release();
            }
        }
    }

    public static void clearFlag(DbConnection connection, int posId, int flag, boolean closeConnection) throws DataException {
        ArrayList args = QueryHelper.newParams();
        args.add(QueryHelper.param("dNrKasy", posId));
        args.add(QueryHelper.param("dFlaga", flag));
        try {
            // closeConnection is passed to the delete itself; setFlag calls this with false so
            // that its insert can follow.
            QueryHelper.execute(connection, "delete from FlagaKasy where NrKasy=:dNrKasy and Flaga=:dFlaga", args, null, closeConnection);
        } catch (RuntimeException e) {
            throw new DataException(e.getMessage(), e);
        }
    }

    private static int find(String code, int posId, DateTime time, int systemNumber, DbConnection connection, boolean closeConnection, int shopNumber, Integer targetDocId) throws DataException {
        try {
            // For example, code K, POS 3, system number 7 and time 1000 give "K;3;7;1000", and
            // shop 5 makes it "K;3;7;1000;5".
            String key = code + ";" + posId + ";" + systemNumber + ";" + time.toDate().getTime();
            // A negative shop number leaves the shop part out.
            if (shopNumber >= 0) {
                key = key + ";" + shopNumber;
            }
            String sql = "select td.DokId from TekstDok td where td.Tekst like :dTekst and td.Znaczenie=:dZnaczenie";
            ArrayList args = QueryHelper.newParams();
            // The trailing % makes this a prefix match, so texts saved with a shop part are also
            // found.
            args.add(QueryHelper.param("dTekst", key + "%"));
            args.add(QueryHelper.param("dZnaczenie", 16));
            if (targetDocId != null) {
                sql = sql + " and exists (select 1 from TekstDok tp where tp.DokId=td.DokId and tp.Znaczenie=:dZnaczeniePow and tp.Tekst=:dDokIdPow)";
                args.add(QueryHelper.param("dZnaczeniePow", 137));
                // Tekst is compared as text, so the id goes in as its decimal string.
                args.add(QueryHelper.param("dDokIdPow", targetDocId.toString()));
            }
            // Highest DokId first, so the single row returned is the newest match. The connection
            // stays open until the finally block.
            Struct row = QueryHelper.queryRow(connection, sql + " order by td.DokId desc", args, null, false);
            return row == null ? 0 : row.getInteger("DokId");
        } catch (RuntimeException e) {
            throw new DataException(e.getMessage(), e);
        } finally {
            // Released even when the query throws, but only if the caller asked.
            if (closeConnection) {
                connection.release();
            }
        }
    }
}
