package unnamed;

import java.util.ArrayList;

public class DokVatRateQuery {
    /**
     * The VAT rates on the document's positions, one record per Stawka with the sums of their
     * Netto and Podatek, by Stawka.
     */
    public static DataList load(int dokId, DbConnection connection, boolean releaseConn) {
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("dokId", dokId));
        // A document without positions gives an empty list.
        DbResultSet rows = SqlParams.query(connection, "SELECT Stawka, SUM(Netto) AS Netto, SUM(Podatek) AS Podatek FROM PozDok WHERE DokId = :dokId GROUP BY Stawka ORDER BY Stawka", params, null, releaseConn);
        DataList list = new DataList(DataListType.STRUCT);
        // Each record holds Stawka, Netto and Podatek under those labels.
        while (rows.next()) {
            list.add(rows.current());
        }
        return list;
    }
}
