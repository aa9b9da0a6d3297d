/*
 * Reads one document text by DokId and Znaczenie; DocumentText.load turns the row's Tekst into a
 * DocumentText.
 */
package unnamed;

import java.util.ArrayList;

public class HourDokQuery {
    /**
     * The document's TekstDok row of this meaning (Znaczenie), or null.
     */
    public static DbRecord find(int dokId, int meaning, DbConnection connection, boolean releaseConn) {
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("dokId", dokId));
        params.add(SqlParams.param("znaczenie", meaning));
        return SqlParams.queryOne(connection, "SELECT DokId, Znaczenie, Tekst FROM TekstDok WHERE DokId = :dokId AND Znaczenie = :znaczenie", params, null, releaseConn);
    }
}
