package unnamed;

import java.util.ArrayList;

public class CounterQuery {
    /**
     * The numbering row (Licznik) of a document type in a warehouse: counter, countermag and
     * format. With takeNext both counters go up by one first, so the row read gives the numbers of
     * the next document. A missing row is a DaoException.
     */
    public static DbRecord find(DbConnection connection, int typDok, int magId, boolean takeNext, boolean releaseConn) throws DaoException {
        // One parameter list serves both the update and the select.
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("typDok", typDok));
        params.add(SqlParams.param("magId", magId));
        try {
            if (takeNext) {
                // The increment runs before the read, so the row read holds the numbers just
                // taken. The connection is kept open for the select.
                SqlParams.execute(connection, "UPDATE Licznik SET Counter = Counter + 1, CounterMag = CounterMag + 1 WHERE TypDok = :typDok AND MagId = :magId", params, "", false);
            }
            DbRecord row = SqlParams.queryOne(connection, "SELECT Counter, CounterMag, Format FROM Licznik WHERE TypDok = :typDok AND MagId = :magId", params, null, false);
            if (row == null) {
                // A missing row is not created here.
                throw new DaoException("Brak licznika dokumentów typu " + typDok + " w magazynie " + magId);
            }
            return row;
        } finally {
            // Released even when the query throws, but only if the caller asked.
            if (releaseConn) {
                connection.release();
            }
        }
    }
}
