package unnamed;

import java.util.ArrayList;

/**
 * A shop (Sklep) whose copies of documents are kept in the Sklep tables.
 */
public class Shop {
    private final int id;

    private Shop(int id) {
        this.id = id;
    }

    /**
     * The shop with that NrSklepu. When there is none it gives null if nullIfMissing, else throws.
     */
    public static Shop findByNumber(DbConnection connection, int number, boolean nullIfMissing, boolean closeConnection) throws DataException {
        ArrayList args = QueryHelper.newParams();
        args.add(QueryHelper.param("dNrSklepu", number));
        Struct row = QueryHelper.queryRow(connection, "select SklepId from Sklep where NrSklepu=:dNrSklepu", args, null, closeConnection);
        // With nullIfMissing false, a missing shop throws instead of giving null, so callers need
        // no null check.
        if (row == null && !nullIfMissing) {
            throw new DataException("No shop " + number);
        }
        // Only SklepId is kept; the number looked up is not stored.
        return row == null ? null : new Shop(row.getInteger("SklepId"));
    }

    public int getId() {
        return id;
    }
}
