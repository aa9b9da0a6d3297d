package unnamed;

/**
 * A row of the configuration table Konfig: group (ParGrupa), name (ParNazwa), value (ParWartosc).
 */
public class ConfigRecord {
    /**
     * These fields are package-visible, so code in this package can set them without the setters.
     */
    String group;
    String name;
    String value;

    public ConfigRecord() {
    }

    /**
     * Takes the Konfig columns the record holds.
     */
    public ConfigRecord(DbRecord record) {
        group = record.getString("ParGrupa");
        name = record.getString("ParNazwa");
        value = record.getString("ParWartosc");
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
