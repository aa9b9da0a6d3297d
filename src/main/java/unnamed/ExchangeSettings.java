package unnamed;

import java.util.HashMap;

public class ExchangeSettings {
    /**
     * The rates of a document's section by index. The section is a list under the section's name
     * of records with Index and Rate; a document without the section gives an empty map.
     */
    public static HashMap<Integer, Decimal> readValues(DataRecord document, ExchangeSection section) {
        HashMap<Integer, Decimal> rates = new HashMap<>();
        // The cast fails if the section key holds anything other than a DataList.
        DataList entries = (DataList) document.get(section.name());
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                DataRecord entry = (DataRecord) entries.get(i);
                // A repeated Index keeps the last Rate; a record without an Index puts a null key.
                rates.put(entry.getInteger("Index"), entry.getDecimal("Rate"));
            }
        }
        return rates;
    }
}
