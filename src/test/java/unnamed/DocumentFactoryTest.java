/*
 * Tests how DocumentFactory builds a POS document and finds a stored receipt, and how VatSummary
 * adds up its amounts. Each test runs against its own in-memory H2 database in SQL Server mode,
 * built from schema.sql and seeded with a warehouse price row and a price-level row for product
 * 100. Headers, data records and item lists are built from small helpers, with defaults that later
 * pairs can overwrite. The assertions fix the type mapping, row fields, texts, item prices and
 * stored VAT totals.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DocumentFactoryTest {
    /**
     * Used as CzasDokumentu; the tests expect it back as the row's Data and inside the source text
     * key.
     */
    private static final long TIME = 1714557600000L;
    /**
     * Passed as DataDod; the type 33 and 1012 tests expect it kept, while the type 1001 test
     * expects the document time in its place.
     */
    private static final DateValue ADDED = new DateValue(1714644000000L);
    /**
     * Static, so every test gets a new database name; with DB_CLOSE_DELAY=-1 an in-memory H2
     * database outlives its connections, and reusing a name would carry rows over from an earlier
     * test.
     */
    private static int dbCount;
    private DbConnection conn;

    @BeforeEach
    void open() throws Exception {
        conn = new DbConnection("jdbc:h2:mem:docfactory" + (++dbCount) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        // CenaMag gives product 100 in warehouse 2 a purchase price of 5.555 and an outgoing price
        // of 7, and CenaPoz gives level 3 a price of 11.5; the later tests expect exactly these
        // values as purchase and list prices.
        exec("insert into CenaMag(MagId, TowId, CenaZak, CenaWyj) values (2, 100, 5.555, 7)",
             "insert into CenaPoz(TowId, PoziomCen, Cena) values (100, 3, 11.5)");
    }

    @AfterEach
    void close() {
        conn.release();
    }

    /**
     * Runs raw SQL on the test's connection without binding any parameters.
     */
    private void exec(String... sqls) throws Exception {
        try (Statement st = conn.open().createStatement()) {
            for (String sql : sqls) {
                st.executeUpdate(sql);
            }
        }
    }

    /**
     * Built from a string, so the BigDecimal keeps the scale as written, as in the expected 9.00
     * and 9.0000.
     */
    private static Decimal dec(String value) {
        return new Decimal(new BigDecimal(value));
    }

    private static DocumentHeader header(int type, Integer store) {
        return new DocumentHeader(headerRecord(type, store));
    }

    /**
     * NrSklepu is put only when a store is given, so the lookup test can run with a shop number
     * and without one.
     */
    private static DataRecord headerRecord(int type, Integer store) {
        DataRecord h = new DataRecord();
        h.put("NrKasy", 3);
        h.put("NrSystemowy", 120);
        h.put("TypDokumentu", type);
        h.put("CzasDokumentu", new DateValue(TIME));
        h.put("NrDok", "P/1");
        if (store != null) {
            h.put("NrSklepu", store);
        }
        return h;
    }

    /**
     * Every data record, the item values included, starts with UzId 7, MagId 2 and DataDod ADDED;
     * a later name/value pair with the same name replaces the default.
     */
    private static DataRecord data(Object... pairs) {
        DataRecord d = new DataRecord();
        d.put("UzId", 7);
        d.put("MagId", 2);
        d.put("DataDod", ADDED);
        for (int i = 0; i < pairs.length; i += 2) {
            d.put((String) pairs[i], pairs[i + 1]);
        }
        return d;
    }

    /** Item A: 2 x 10 of product 100 at 23% with a 10% discount; item B: 1 x 5 of product 200, exempt. */
    private static DataRecordList items(Object... extraA) {
        DataRecord a = data("TowId", 100, "Ilosc", dec("2"), "Cena", dec("10"), "Stawka", 2300, "DiscountValue", dec("0.1"));
        // Extra pairs go to item A only, so one test can add comments, an input method or a retail
        // price without touching item B.
        for (int i = 0; i < extraA.length; i += 2) {
            a.put((String) extraA[i], extraA[i + 1]);
        }
        DataRecordList list = new DataRecordList(DataListType.STRUCT);
        list.add(item(1, 11, a));
        list.add(item(2, 12, data("TowId", 200, "Ilosc", dec("1"), "Cena", dec("5"), "Stawka", -1)));
        return list;
    }

    /**
     * Wraps item values with the order (Kolejnosc) and ItemId that the built PosDocumentItem is
     * expected to report.
     */
    private static DataRecord item(int order, int itemId, DataRecord values) {
        DataRecord it = new DataRecord();
        it.put("Kolejnosc", order);
        it.put("ItemId", itemId);
        it.put("ItemData", values);
        return it;
    }

    /**
     * Sales totals are read from NettoDet and PodatekDet, purchase totals from NettoMag and
     * PodatekMag.
     */
    private static void assertTotals(PosDocument dok, String salesNet, String salesTax, String purchaseNet, String purchaseTax) {
        assertEquals(dec(salesNet), dok.row.getDecimal("NettoDet"));
        assertEquals(dec(salesTax), dok.row.getDecimal("PodatekDet"));
        assertEquals(dec(purchaseNet), dok.row.getDecimal("NettoMag"));
        assertEquals(dec(purchaseTax), dok.row.getDecimal("PodatekMag"));
    }

    @Test
    void buildDocumentMapsEachHeaderTypeToTypeSubtypeAndStatus() throws Exception {
        // Each row is the header type, then the expected TypDok, Opcja1 and Aktywny.
        int[][] map = {{33, 49, 0, 0}, {36, 981, 16, 1}, {1001, 982, 2, 1}, {1010, 982, 4, 1}, {1012, 50, 0, 0}, {1015, 982, 5, 0},
            {1020, 982, 9, 1}, {1023, 982, 6, 1}, {1028, 982, 11, 1}, {1029, 982, 12, 1}, {1031, 982, 7, 1}};
        for (int[] m : map) {
            // The item list is empty, so only the header type affects the row checked here.
            DocumentRow row = DocumentFactory.buildDocument(conn, new ReceiptLookup(), header(m[0], null), data(), new DataRecordList(DataListType.STRUCT)).row;
            assertEquals(List.of(m[1], m[2], m[3]), List.of(row.getInteger("TypDok"), row.getInteger("Opcja1"), row.getInteger("Aktywny")), "type " + m[0]);
        }
        // Type 34 is not in the table above, and the build is expected to fail with this exact
        // message.
        Exception e = assertThrows(Exception.class, () -> DocumentFactory.buildDocument(conn, new ReceiptLookup(), header(34, null), data(), items()));
        assertEquals("[PcmZapiszDokument.przygotujDane] Nieobslugiwany typ dokumentu: 34", e.getMessage());
    }

    @Test
    void buildDocumentFillsRowTextsAndItems() throws Exception {
        // The register numbered 3 names warehouse 4; the row is expected to carry MagId 4, while
        // dok.warehouseId stays 2 from the data.
        exec("insert into Kasa(KasaId, Numer, MagId, Kod) values (10, 3, 4, 'K1')");
        DataRecord header = headerRecord(1001, 7);
        header.put("NazwaDokumentu", "Paragon");
        DataRecord data = data("KontrId", 5, "Netto", dec("20"), "Podatek", dec("4.6"), "Razem", dec("24.6"), "RabatProc", dec("3"),
            "KasaId", 10, "TextComment", "uwaga", "DokIdZamowieniaOdb", 55, "CenySpBrutto", 1);
        PosDocument dok = DocumentFactory.buildDocument(conn, new ReceiptLookup(), new DocumentHeader(header), data,
            items("Comment1", "c1", "Comment2", "c2", "InputMethod", 2, "CenaDet", dec("12")));
        DocumentRow row = dok.row;
        assertEquals(List.of(20, 7, "P/1", 4, 1), List.of(row.getDecimal("Netto").value().intValue(), row.getInteger("UzId"), row.getString("NrDok"), row.getInteger("MagId"), row.getInteger("CenySpBrutto")));
        assertEquals(dec("3"), row.getDecimal("RabatProc"));
        assertEquals(new DateValue(TIME), row.getDateValue("Data"));
        assertEquals(new DateValue(TIME), row.getDateValue("DataDod"));
        // With type 1001 no VAT totals and no price level are stored on the row.
        assertFalse(row.has("NettoDet") || row.has("PoziomCen"));
        assertEquals(List.of(2, 10, "K1", 5, "P/1", 120), List.of(dok.warehouseId, dok.registerId, dok.registerCode, dok.contractorId, dok.number, dok.systemNumber));
        // The source key is built as RT;register;system number;time in milliseconds;shop number,
        // and its text kind is 16.
        assertEquals("RT;3;120;" + TIME + ";7", dok.sourceText.getText());
        assertEquals(16, dok.sourceText.getKind());
        // Expected text kinds: 177 for the document name, 17 for TextComment and 137 for
        // DokIdZamowieniaOdb.
        assertEquals("177 Paragon, 17 uwaga, 137 55", dok.texts.stream().map(t -> t.getKind() + " " + t.getText()).collect(Collectors.joining(", ")));
        PosDocumentItem a = dok.items.get(0);
        ItemPosition p = a.position;
        // InputMethod 2 comes from item A's extras; with type 1001 the price level is expected to
        // be 6 and the kind 0.
        assertEquals(List.of(11, 1, 100, 2300, 2, 6, 0), List.of(a.itemId, p.getOrder(), p.getProductId(), p.getVatRate(), p.getInputMethod(), p.getPriceLevel(), p.getKind()));
        assertEquals("0 c1, 13 c2", a.texts.stream().map(t -> t.getKind() + " " + t.getText()).collect(Collectors.joining(", ")));
        // Final price 9.0000 is 10 less the 0.1 discount; value 20 is 2 x 10 before the discount;
        // purchase price 5.555 comes from CenaMag; retail price 12 comes from CenaDet.
        assertEquals(List.of(dec("2"), dec("10"), dec("0.1"), dec("9.0000"), dec("5.555"), dec("12"), dec("20")),
            List.of(p.getQuantity(), p.getPrice(), p.getDiscount(), p.getFinalPrice(), p.getPurchasePrice(), p.getRetailPrice(), p.getValue()));
        assertNull(p.getListPrice());
        ItemPosition b = dok.items.get(1).position;
        // Item B has no discount, so its final price and value are both 5; no CenaMag row exists
        // for product 200, so it has no purchase price.
        assertEquals(List.of(2, 200, -1, Decimals.ZERO, dec("5"), dec("5")), List.of(b.getOrder(), b.getProductId(), b.getVatRate(), b.getDiscount(), b.getFinalPrice(), b.getValue()));
        assertNull(b.getPurchasePrice());
    }

    @Test
    void findReceiptIdsGivesTheNewestStoredReceipt() throws Exception {
        String key = "RT;3;120;" + TIME + ";7";
        // Both documents carry the same key, followed by OstKolejnosc and OstItemId markers;
        // document 2 has the later Zmiana.
        exec("insert into Dok(TypDok, Zmiana) values (49, '2024-05-01 10:00:00')",
             "insert into Dok(TypDok, Zmiana) values (49, '2024-05-02 11:00:00')",
             "insert into TekstDok(DokId, Znaczenie, Tekst) values (1, 16, '" + key + "<OstKolejnosc=3><OstItemId=30>')",
             "insert into TekstDok(DokId, Znaczenie, Tekst) values (2, 16, '" + key + "<OstKolejnosc=5><OstItemId=42>')");
        ReceiptLookup ids = DocumentFactory.findReceiptIds(conn, new PriceList(), header(33, null));
        // Document 2 is expected, with its markers read as last order 5 and last item id 42, and
        // its Zmiana as the version.
        assertEquals(List.of(2, 5, 42), List.of(ids.getDocumentId(), ids.getLastOrder(), ids.getLastItemId()));
        assertEquals(new DateValue(java.sql.Timestamp.valueOf("2024-05-02 11:00:00").getTime()), ids.getVersion());
        assertEquals(2, DocumentFactory.findReceiptIds(conn, null, header(33, 7)).getDocumentId());
        // No receipt matches shop 8, so the lookup comes back with a null id and a null version.
        ReceiptLookup none = DocumentFactory.findReceiptIds(conn, null, header(33, 8));
        assertNull(none.getDocumentId());
        assertNull(none.getVersion());
    }

    @Test
    void specialTypeDiscountsThePriceDirectlyAndStoresTheTotals() throws Exception {
        PosDocument dok = DocumentFactory.buildDocument(conn, new ReceiptLookup(), header(33, null), data("PriceLevel", 3, "Rezerwacja", true),
            items("CenaDet", dec("12")));
        ItemPosition a = dok.items.get(0).position;
        // With type 33 both the input method and the price level are expected to be 3, the level
        // taken from the data's PriceLevel.
        assertEquals(List.of(3, 3), List.of(a.getInputMethod(), a.getPriceLevel()));
        // Final price 9.00 is 10 less 10% at two decimals, list price 11.5 comes from the level 3
        // CenaPoz row, and value 18.0000 is 2 x 9.00.
        assertEquals(List.of(dec("9.00"), dec("11.5"), dec("18.0000")), List.of(a.getFinalPrice(), a.getListPrice(), a.getValue()));
        // With Rezerwacja true the row gets Opcja2 1, and PoziomCen keeps level 3.
        assertEquals(List.of(1, 3), List.of(dok.row.getInteger("Opcja2"), dok.row.getInteger("PoziomCen")));
        assertEquals(ADDED, dok.row.getDateValue("DataDod"));
        // sales: 12.00 x 2 = 24.00 net, 29.52 gross, plus the exempt 5.00; purchase: 5.56 x 2 = 11.12 net, 23% tax 2.56
        assertTotals(dok, "29.00", "5.52", "11.12", "2.56");
        // Exempt item B's value is stored at four decimals.
        assertEquals(dec("5.0000"), dok.items.get(1).position.getValue());
    }

    @Test
    void specialTypeWithPriceBasisOneOnAStoredRowGrossesUpTheDiscount() throws Exception {
        // This stored document has Param1 1; the lookup below points at it through DokId 1.
        exec("insert into Dok(TypDok, NrDok, Param1) values (49, 'OLD', 1)");
        ReceiptLookup ids = new ReceiptLookup();
        ids.setDocumentId(1);
        DataRecordList list = new DataRecordList(DataListType.STRUCT);
        list.add(items().get(0));
        PosDocument dok = DocumentFactory.buildDocument(conn, ids, header(1015, null), data(), list);
        // The row takes its price basis of 1 from the stored document but keeps the header's
        // NrDok, P/1, not OLD.
        assertEquals(List.of(982, 5, 1, "P/1"), List.of(dok.row.getInteger("TypDok"), dok.row.getInteger("Opcja1"), dok.row.getPriceBasis(), dok.row.getString("NrDok")));
        ItemPosition a = dok.items.get(0).position;
        assertEquals(List.of(dec("9.0000"), dec("18.0000")), List.of(a.getFinalPrice(), a.getValue()));
        // one gross amount 11.07 x 2 = 22.14 to the sales summary: 18.00 net and 4.14 tax
        assertTotals(dok, "18.00", "4.14", "11.12", "2.56");
    }

    @Test
    void type50TakesOutgoingListPricesAndStoresTheTotals() throws Exception {
        // Type 1012 with a reservation, and no price level in the data.
        PosDocument dok = DocumentFactory.buildDocument(conn, new ReceiptLookup(), header(1012, null), data("Rezerwacja", true), items());
        ItemPosition a = dok.items.get(0).position;
        // Here the input method is expected to be 1 and the price level 5.
        assertEquals(List.of(1, 5), List.of(a.getInputMethod(), a.getPriceLevel()));
        // List price 7 is the CenaWyj seeded for warehouse 2; value 20 is 2 x 10 before the
        // discount.
        assertEquals(List.of(dec("9.0000"), dec("7"), dec("20")), List.of(a.getFinalPrice(), a.getListPrice(), a.getValue()));
        // Rezerwacja is true here too, but with type 1012 no Opcja2 is expected.
        assertFalse(dok.row.has("Opcja2"));
        assertEquals(ADDED, dok.row.getDateValue("DataDod"));
        // sales: 9.00 x 2 = 18.00 net, 11.07 x 2 = 22.14 gross, plus the exempt 5.00
        assertTotals(dok, "23.00", "4.14", "11.12", "2.56");
    }

    @Test
    void vatSummaryWorksOutTheOtherAmountsFromTheRate() throws Exception {
        VatRate rate = VatSummaries.newRate();
        rate.setPercent(dec("23"));
        VatRate exempt = VatSummaries.newRate();
        exempt.setExempt(true);
        // A sales summary takes each single amount as gross: 12.30 at 23% gives 12.30 x 100 / 123
        // = 10.00 net; the exempt 5 adds 5 to both totals, giving 15.00 net and 17.30 gross.
        VatSummary sales = VatSummaries.createSalesSummary();
        sales.addAmount(rate, dec("12.30"));
        sales.addAmount(exempt, dec("5"));
        // A purchase summary takes each single amount as net: 10 at 23% gives a tax of 2.30 and a
        // gross of 12.30.
        VatSummary purchase = VatSummaries.createPurchaseSummary();
        purchase.addAmount(rate, dec("10"));
        assertEquals(List.of(dec("15.00"), dec("17.30"), dec("10"), dec("12.30")),
            List.of(sales.getNetTotal(), sales.getGrossTotal(), purchase.getNetTotal(), purchase.getGrossTotal()));
        // A new rate is neither exempt nor given a percent, so checkRate throws before any total
        // changes.
        assertThrows(VatSummaryException.class, () -> sales.addAmount(VatSummaries.newRate(), dec("1")));
    }
}
