package unnamed;

import java.util.ArrayList;

public class UserIdQuery {
    /**
     * The user new documents are written under: the lowest UzId in Uzytkownik, or 1, saveDok's
     * default, when there is none.
     */
    public static int findUserId(DbConnection connection, boolean releaseConn) {
        // MIN over no rows still yields one row holding null, so queryOne never returns null here.
        Integer uzId = SqlParams.queryOne(connection, "SELECT MIN(UzId) AS UzId FROM Uzytkownik", SqlParams.newList(), null, releaseConn).getInt("UzId");
        return uzId == null ? 1 : uzId.intValue();
    }
}
