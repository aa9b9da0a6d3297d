package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Prices of the products named by records with ProductExtId (the TowId as text), as a map from
 * TowId to price. A product without a price is left out of the map.
 */
public class ProductPrices {
    /**
     * The purchase prices of the products in the warehouse, or with outPrices their outgoing
     * prices.
     */
    public static HashMap<Integer, Decimal> load(ValueArray products, boolean outPrices, int magId, PriceOptions options, DbConnection conn) throws StorageException {
        // Only a column name is spliced into the SQL, chosen between two fixed names; the ids stay
        // bound parameters.
        String sql = "select " + (outPrices ? "CenaWyj" : "CenaZak") + " as Cena from CenaMag where MagId=:magId and TowId=:towId";
        return read(products, sql, SqlParams.param("magId", magId), conn);
    }

    public static HashMap<Integer, Decimal> loadForLevel(ValueArray products, int level, PriceOptions options, DbConnection conn) throws StorageException {
        String sql = "select Cena from CenaPoz where PoziomCen=:poziomCen and TowId=:towId";
        return read(products, sql, SqlParams.param("poziomCen", level), conn);
    }

    private static HashMap<Integer, Decimal> read(ValueArray products, String sql, SqlParams key, DbConnection conn) throws StorageException {
        HashMap<Integer, Decimal> prices = new HashMap<>();
        try {
            for (int i = 0; i < products.size(); i++) {
                // ProductExtId must be a decimal TowId; any other text throws
                // NumberFormatException, which is rethrown below.
                Integer towId = Integer.valueOf(((DataRecord) products.get(i)).getString("ProductExtId"));
                ArrayList params = SqlParams.newList();
                // The same key parameter object goes into every query's list.
                params.add(key);
                params.add(SqlParams.param("towId", towId));
                // One query per product, each with release false.
                DbRecord row = SqlParams.queryOne(conn, sql, params, null, false);
                // A missing row and a null price both leave the product out of the map.
                if (row != null && row.getValue("Cena") != null) {
                    prices.put(towId, row.getDecimal("Cena"));
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure, including a bad ProductExtId, becomes a StorageException with
            // the same message.
            throw new StorageException(e.getMessage(), e);
        }
        return prices;
    }
}
