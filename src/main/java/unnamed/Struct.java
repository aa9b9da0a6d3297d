package unnamed;

import java.util.Date;

/**
 * DataRecord under the name of PosDocumentFinder's rows.
 */
public class Struct extends DataRecord {
    public Struct() {
    }

    protected Struct(DbRecord source) {
        super(source);
    }

    public boolean containsKey(String name) {
        return has(name);
    }

    /**
     * Gives the same value as getDate; only the name differs.
     */
    public Date getTimestamp(String name) {
        return getDate(name);
    }

    /**
     * True when the name is there with a value other than null.
     */
    public boolean hasValue(String name) {
        // Unlike containsKey, a name present with a null value counts as absent.
        return getValue(name) != null;
    }
}
