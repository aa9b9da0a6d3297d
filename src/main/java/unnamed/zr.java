package unnamed;

/**
 * A row of the configuration table Konfig: group (ParGrupa), name (ParNazwa), value (ParWartosc).
 */
public class zr {
    String group;
    String name;
    String value;

    public zr() {
    }

    /**
     * Takes the Konfig columns the record holds.
     */
    public zr(DbRecord record) {
        group = record.getString("ParGrupa");
        name = record.getString("ParNazwa");
        value = record.getString("ParWartosc");
    }

    public void a(String group) {
        this.group = group;
    }

    public void b(String name) {
        this.name = name;
    }

    public String c() {
        return name;
    }

    public void c(String value) {
        this.value = value;
    }

    public String d() {
        return value;
    }
}
