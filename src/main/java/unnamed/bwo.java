package unnamed;

import java.util.Date;

/**
 * A record under the one-letter readers LoyaltyRules uses.
 */
public class bwo extends DataRecord {
    protected bwo() {
    }

    protected bwo(DbRecord source) {
        super(source);
    }

    public Boolean d(String name) {
        return getBoolean(name);
    }

    public Date e(String name) {
        return getDate(name);
    }

    public bwj f(String name) {
        return (bwj) getValue(name);
    }

    public String h(String name) {
        return getString(name);
    }

    public bwr j(String name) {
        return (bwr) getValue(name);
    }
}
