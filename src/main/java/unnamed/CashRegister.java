package unnamed;

import java.util.ArrayList;

/**
 * A cash register (Kasa).
 */
public class CashRegister {
    private final Struct row;

    private CashRegister(Struct row) {
        this.row = row;
    }

    /**
     * The register with that Numer, or null when there is none.
     */
    public static CashRegister findByNumber(DbConnection connection, int number, boolean closeConnection) {
        ArrayList args = QueryHelper.newParams();
        args.add(QueryHelper.param("dNumer", number));
        Struct found = QueryHelper.queryRow(connection, "select * from Kasa where Numer=:dNumer", args, null, closeConnection);
        return found == null ? null : new CashRegister(found);
    }
}
