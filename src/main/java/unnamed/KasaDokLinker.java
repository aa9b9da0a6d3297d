package unnamed;

import java.util.ArrayList;

public class KasaDokLinker {
    /**
     * Links the document to the register with a DokKasa row.
     */
    public static void link(int kasaId, int dokId, DbConnection connection, boolean releaseConn) {
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("dokId", dokId));
        params.add(SqlParams.param("kasaId", kasaId));
        // Each call adds a row; nothing here checks for an existing link.
        SqlParams.execute(connection, "INSERT INTO DokKasa(DokId, KasaId) VALUES(:dokId, :kasaId)", params, "", releaseConn);
    }
}
