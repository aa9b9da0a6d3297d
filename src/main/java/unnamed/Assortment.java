package unnamed;

/**
 * An assortment (table Asort).
 */
public class Assortment {
    private final String name;

    /**
     * Private, so only find creates one, and only from a row that exists.
     */
    private Assortment(String name) {
        this.name = name;
    }

    /**
     * The assortment with that AsId, or null when there is none.
     */
    public static Assortment find(DbConnection connection, int asId, boolean release) {
        DbRecord row = SqlParams.queryOne(connection, "select Nazwa from Asort where AsId = :asId", SqlParams.listOf("asId", asId), null, release);
        // A null Nazwa gives an assortment whose name is null.
        return row == null ? null : new Assortment(row.getString("Nazwa"));
    }

    public String getName() {
        return name;
    }
}
