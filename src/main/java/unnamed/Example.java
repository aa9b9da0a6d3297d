/*
 * Runs the library end to end on one in-memory database, in an order each step depends on: it
 * seeds products and a customer, saves a document with two positions, builds a receipt from
 * register data, files the receipt's key as a text of the saved document, finds that document by
 * register and system number, and books points for it.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Statement;

/**
 * The library as its caller uses it, on an H2 database in SQL Server mode made from schema.sql:
 * a document with two positions, a receipt built from POS data, the stored receipt found again,
 * and loyalty points booked for it.
 */
public class Example {
    /**
     * The caller's keys of customers and documents: here the ids themselves.
     */
    record Key(int id) implements RowKey {
    }

    public static void main(String[] args) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive until the JVM ends even when
        // connections close, so every call below sees the rows earlier ones wrote; INIT runs
        // schema.sql to create the tables.
        DbConnection db = new DbConnection("jdbc:h2:mem:example;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        // Only the Statement is closed by this block, not the connection db.open() returned.
        try (Statement statement = db.open().createStatement()) {
            statement.executeUpdate("insert into Towar(TowId, Kod) values (100, 'MLEKO'), (200, 'CHLEB')");
            // Customer 1 is the KontrId given to the receipt and the customer whose points are
            // booked below.
            statement.executeUpdate("insert into Kontrahent(KontrId, Rezerwa1) values (1, '10')");
        }

        // One instant serves as the saved document's Data, the receipt's CzasDokumentu and the
        // lookup time, so all three carry the same time.
        DateValue saleTime = new DateValue(System.currentTimeMillis());
        DataRecord dok = new DataRecord();
        dok.put("TypDok", 49);
        dok.put("Data", saleTime.toDate());
        // Returns the generated DokId, which the two positions and the stored key text below all
        // use.
        int dokId = DokRepository.saveDok(dok, "PA/1", db, "DokId", false, null);
        PozDokDao.insertPosition(position(dokId, 1, 100, "2", "3.50"), db, null, false, null);
        PozDokDao.insertPosition(position(dokId, 2, 200, "1", "4.20"), db, null, false, null);
        System.out.println("DokRepository.saveDok: DokId " + dokId + ", " + DokRepository.loadDokTypeById(dokId, db, false));
        DbResultSet positions = PozDokDao.findPositionsByDokId(dokId, db, false);
        while (positions.next()) {
            DbRecord row = positions.current();
            System.out.println("PozDokDao position " + row.getInt("Kolejnosc") + ": product " + row.getString("kod") + ", " + row.getDecimal("IloscPlus") + " x " + row.getDecimal("CenaPoRab"));
        }

        DataRecord header = new DataRecord();
        // NrKasy 3 and NrSystemowy 120 are the register and system number passed to
        // findReceiptDocId below.
        header.put("NrKasy", 3);
        header.put("NrSystemowy", 120);
        header.put("TypDokumentu", 33);
        header.put("CzasDokumentu", saleTime);
        header.put("NrDok", "PA/1");
        DataRecord data = new DataRecord();
        data.put("UzId", 1);
        data.put("MagId", 1);
        data.put("KontrId", 1);
        DataRecordList items = new DataRecordList(DataListType.STRUCT);
        items.add(item(1, 100, "2", "3.50"));
        items.add(item(2, 200, "1", "4.20"));
        // The built receipt itself is not saved; only its sourceText is used further on.
        PosDocument receipt = DocumentFactory.buildDocument(db, new ReceiptLookup(), new DocumentHeader(header), data, items);
        System.out.println("DocumentFactory.buildDocument: TypDok " + receipt.row.getInteger("TypDok") + ", " + receipt.items.size() + " items, sales net " + receipt.row.getDecimal("NettoDet") + " tax " + receipt.row.getDecimal("PodatekDet") + ", key " + receipt.sourceText.getText());

        try (Statement statement = db.open().createStatement()) {
            // Saves that key as dokId's kind-16 text, binding the first document to this receipt's
            // register, system number and time.
            statement.executeUpdate("insert into TekstDok(DokId, Znaczenie, Tekst) values (" + dokId + ", 16, '" + receipt.sourceText.getText() + "')");
        }
        Integer found = PosDocumentFinder.findReceiptDocId(3, 120, DateTimes.of(saleTime.toDate()), db, false);
        System.out.println("PosDocumentFinder.findReceiptDocId(POS 3, system number 120): DokId " + found);

        // Converts between the caller's keys and database ids; here a Key simply wraps the id.
        RowKeyMap ids = new RowKeyMap() {
            public RowKey toKey(int id) { return new Key(id); }
            public int toId(RowKey key) { return ((Key) key).id(); }
        };
        DataRecord detail = new DataRecord();
        detail.put("PointsNumber", Decimals.valueOf(5));
        DataList details = new DataList(DataListType.STRUCT);
        details.add(detail);
        DataRecord points = new DataRecord();
        points.put("PointsDetails", details);
        Decimal total = LoyaltyRules.applyRulePoints(db, new Key(1), new Key(found), -1, points, ids, true);
        System.out.println("LoyaltyRules.applyRulePoints: " + total + " points, customer 1 balance " + LoyaltyRules.adjustReserve(db, 1, Decimals.ZERO, true));
    }

    /**
     * Builds a PozDok row; parsing the strings keeps the decimals exact, e.g. "3.50" stays 3.50
     * with scale 2.
     */
    private static DataRecord position(int dokId, int kolejnosc, int towId, String ilosc, String cena) {
        DataRecord position = new DataRecord();
        position.put("DokId", dokId);
        position.put("Kolejnosc", kolejnosc);
        position.put("TowId", towId);
        position.put("IloscPlus", new Decimal(new BigDecimal(ilosc)));
        position.put("CenaPoRab", new Decimal(new BigDecimal(cena)));
        return position;
    }

    /**
     * Builds a register item: Kolejnosc and ItemId both take the order, and product, quantity,
     * price and Stawka 2300 (23% on ItemPosition's scale) sit in the nested ItemData record.
     */
    private static DataRecord item(int kolejnosc, int towId, String ilosc, String cena) {
        DataRecord values = new DataRecord();
        values.put("TowId", towId);
        values.put("Ilosc", new Decimal(new BigDecimal(ilosc)));
        values.put("Cena", new Decimal(new BigDecimal(cena)));
        values.put("Stawka", 2300);
        DataRecord item = new DataRecord();
        item.put("Kolejnosc", kolejnosc);
        item.put("ItemId", kolejnosc);
        item.put("ItemData", values);
        return item;
    }
}
