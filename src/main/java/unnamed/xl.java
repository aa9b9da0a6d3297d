package unnamed;

/**
 * An assortment (table Asort).
 */
public class xl {
    private final String name;

    private xl(String name) {
        this.name = name;
    }

    /**
     * The assortment with that AsId, or null when there is none.
     */
    public static xl a(DbConnection connection, int asId, boolean release) {
        DbRecord row = SqlParams.queryOne(connection, "select Nazwa from Asort where AsId = :asId", SqlParams.b("asId", asId), null, release);
        return row == null ? null : new xl(row.getString("Nazwa"));
    }

    public String b() {
        return name;
    }
}
