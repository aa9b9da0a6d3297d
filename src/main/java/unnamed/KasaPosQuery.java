package unnamed;

import java.util.ArrayList;

public class KasaPosQuery {
    /**
     * The register with this KasaId when it is active (Aktywny = 1), with its MagId, Numer and
     * Stanowisko; null otherwise.
     */
    public static DbRecord findActiveById(int kasaId, DbConnection connection, boolean releaseConn) {
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("kasaId", kasaId));
        // An inactive register reads the same as a missing one: null.
        return SqlParams.queryOne(connection, "SELECT KasaId, MagId, Numer, Stanowisko FROM Kasa WHERE KasaId = :kasaId AND Aktywny = 1", params, null, releaseConn);
    }
}
