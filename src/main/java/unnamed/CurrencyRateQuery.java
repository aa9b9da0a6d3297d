package unnamed;

import java.util.ArrayList;

public class CurrencyRateQuery {
    /**
     * The document's currency rows (DokWaluta: Waluta and Kurs), by Waluta.
     */
    public static DbResultSet query(Integer dokId, DbConnection connection, boolean releaseConn) {
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("dokId", dokId));
        // Sorted by Waluta, so callers see the currencies in a fixed order.
        return SqlParams.query(connection, "SELECT Waluta, Kurs FROM DokWaluta WHERE DokId = :dokId ORDER BY Waluta", params, null, releaseConn);
    }
}
