package unnamed;

import java.util.ArrayList;

public class DokAccessCheck {
    /**
     * Whether the assignment of assortments to registers is in force: the Konfig row
     * pcmparDrukFiskPrzydzialAsortymentow holds 1.
     */
    public static boolean check(DbConnection connection, boolean releaseConn) {
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("parNazwa", ConfigOption.pcmparDrukFiskPrzydzialAsortymentow.name()));
        DbRecord row = SqlParams.queryOne(connection, "SELECT ParWartosc FROM Konfig WHERE ParNazwa = :parNazwa", params, null, releaseConn);
        // A missing row, a null value or any text other than "1" all mean the assignment is off.
        return row != null && "1".equals(row.getString("ParWartosc"));
    }
}
