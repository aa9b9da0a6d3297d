package unnamed;

import java.util.ArrayList;

/**
 * A cash register (Kasa).
 */
public class CashRegister {
    /**
     * The whole Kasa row, kept so the getters can read its columns later.
     */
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
        // Uses select * so every column a getter reads is in the row.
        Struct found = QueryHelper.queryRow(connection, "select * from Kasa where Numer=:dNumer", args, null, closeConnection);
        return found == null ? null : new CashRegister(found);
    }

    /**
     * The register with that KasaId, or null when there is none.
     */
    public static CashRegister load(DbConnection connection, int registerId, boolean closeConnection) {
        // Same as findByNumber, but keyed on KasaId instead of the register's Numer.
        ArrayList args = QueryHelper.newParams();
        args.add(QueryHelper.param("dKasaId", registerId));
        Struct found = QueryHelper.queryRow(connection, "select * from Kasa where KasaId=:dKasaId", args, null, closeConnection);
        return found == null ? null : new CashRegister(found);
    }

    public Integer getWarehouseId() {
        return row.getInteger("MagId");
    }

    public String getCode() {
        return row.getString("Kod");
    }
}
