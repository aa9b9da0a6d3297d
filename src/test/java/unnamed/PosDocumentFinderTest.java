/*
 * Exercises PosDocumentFinder against a fresh in-memory H2 database built from schema.sql for
 * every test, checking how POS rows are matched to stored documents. Most matches go through a
 * kind-16 text on the document, which the key helper builds as code;pos;system;millis. Receipt
 * keys add a shop number after that, so the millis must equal those of the DateTime handed to the
 * finder. Helpers insert documents, texts and shop copies by raw SQL before each call. Assertions
 * then read back document ids, the IsDokUpdate and IsChangeIstw flags, filtered search results and
 * write-flag rows. A capturing log handler lets the failure test count records instead of printing
 * them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import pl.com.insoft.pos72db.DateRangeKind;

class PosDocumentFinderTest {
    /**
     * Shared document time: keys built with key(..., T) and lookups made with at(T) carry the same
     * millis, which is what lets the exact-time matches succeed.
     */
    private static final String T = "2024-03-10 10:00:00";
    /**
     * Gives each test its own database name; with DB_CLOSE_DELAY=-1 a reused name would still hold
     * the rows of an earlier test.
     */
    private static int dbCount;
    private DbConnection db;
    /**
     * Filled by the handler added in open(), so a test can count what the finder logged.
     */
    private final List<LogRecord> logged = new ArrayList<>();
    private final AppLogger log = new AppLogger("PosDocumentFinderTest");

    @BeforeEach
    void open() {
        // MODE=MSSQLServer makes H2 accept SQL Server syntax, and INIT runs schema.sql on
        // connecting, so the tables exist before the first insert.
        db = new DbConnection("jdbc:h2:mem:posfinder" + (++dbCount) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        // Without parent handlers, records reach only the capturing handler below and not the
        // console.
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            public void publish(LogRecord r) { logged.add(r); }
            public void flush() { }
            public void close() { }
        });
    }

    @AfterEach
    void close() {
        // Only the connection is released; the in-memory database lives on under its unique name.
        db.release();
    }

    private void sql(String... statements) throws Exception {
        // Statements run in the given order through one Statement; the connection from db.open()
        // stays open for the finder calls that follow.
        try (Statement st = db.open().createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    private static DateTime at(String time) {
        // Timestamp.valueOf reads the text in the JVM's default time zone, and key() goes through
        // at(), so both always agree on the millis.
        return new DateTime(Timestamp.valueOf(time).getTime());
    }

    private static String key(String code, int pos, int sys, String time) {
        // For example, key("RT", 3, 120, T) gives RT;3;120; followed by the epoch millis of T;
        // receipt keys then get ;shopNumber appended by the caller.
        return code + ";" + pos + ";" + sys + ";" + at(time).toDate().getTime();
    }

    /** An active document of that type and time, with its kind-16 key when key is not null. */
    private void doc(int id, int type, String time, String key) throws Exception {
        // These defaults (active, Opcja2/Opcja4/Opcja1 all 0, warehouse 1) are the baseline that
        // the search test then changes row by row with updates.
        sql("insert into Dok(DokId, TypDok, Data, Aktywny, Opcja2, Opcja4, Opcja1, MagId) values (" + id + "," + type + ",'" + time + "',1,0,0,0,1)");
        if (key != null) {
            text(id, 16, key);
        }
    }

    private void text(int id, int kind, String text) throws Exception {
        // Values go in by column position (document id, kind, text), and the text is inlined as a
        // literal, so it must hold no single quote.
        sql("insert into TekstDok values (" + id + "," + kind + ",'" + text + "')");
    }

    /**
     * Takes alternating name/value pairs; names must be Strings and the count even, or the cast or
     * the pairs[i + 1] read fails.
     */
    private static MutableStruct row(Object... pairs) {
        MutableStruct row = new MutableStruct();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    @Test
    void findReceiptDocIdTakesTheNewestOfTheDay() throws Exception {
        // Doc 4 on the 11th carries system number 1200, so a lookup for 120 on that day must not
        // match it.
        doc(1, 49, "2024-03-10 09:00:00", key("RT", 3, 120, "2024-03-10 09:00:00") + ";0");
        doc(2, 49, "2024-03-10 15:00:00", key("RT", 3, 120, "2024-03-10 15:00:00") + ";0");
        doc(3, 49, "2024-03-09 12:00:00", key("RT", 3, 120, "2024-03-09 12:00:00") + ";0");
        doc(4, 49, "2024-03-11 12:00:00", key("RT", 3, 1200, "2024-03-11 12:00:00") + ";0");
        // Docs 1 (09:00) and 2 (15:00) both match the 10th; the later one wins, and the 08:00
        // search time shows that only the day counts, not the hour.
        assertEquals(2, PosDocumentFinder.findReceiptDocId(3, 120, at("2024-03-10 08:00:00"), db, false));
        assertEquals(3, PosDocumentFinder.findReceiptDocId(3, 120, at("2024-03-09 23:00:00"), db, false));
        // Null because the only document on the 11th has system number 1200.
        assertNull(PosDocumentFinder.findReceiptDocId(3, 120, at("2024-03-11 12:00:00"), db, false));
        // With no time, the newest match of any day comes back: doc 2 at 15:00 on the 10th beats
        // doc 3 from the 9th.
        assertEquals(2, PosDocumentFinder.findReceiptDocId(3, 120, null, db, true));
    }

    @Test
    void findCashDocIdNeedsRegisterExactTimeAndNoKind16Text() throws Exception {
        // Register 7 has number 2 and is linked to doc 5 through DokKasa; register 8, number 4, is
        // linked to nothing, and no register has number 9.
        sql("insert into Kasa(KasaId, Numer) values (7, 2)", "insert into Kasa(KasaId, Numer) values (8, 4)", "insert into DokKasa values (5, 7)");
        doc(5, 21, T, null);
        assertEquals(5, PosDocumentFinder.findCashDocId(2, 5, at(T), db, false));
        // One second off is enough to miss: the time must match exactly, unlike in the day-based
        // receipt lookup.
        assertNull(PosDocumentFinder.findCashDocId(2, 5, at("2024-03-10 10:00:01"), db, false));
        assertNull(PosDocumentFinder.findCashDocId(4, 5, at(T), db, false));
        // An unknown register number gives null rather than an error.
        assertNull(PosDocumentFinder.findCashDocId(9, 5, at(T), db, false));
        // Any kind-16 text, whatever its content, rules the cash document out.
        text(5, 16, "anything");
        assertNull(PosDocumentFinder.findCashDocId(2, 5, at(T), db, true));
    }

    @Test
    void shopKeysComeFromTheShopCopies() throws Exception {
        // Shop id 11 has number 5; its copies hold receipt 900, whose key ends ;5, and cash
        // document 901 on shop register 40, listed in SklepKasa with the 2 that the cash lookup
        // succeeds with below.
        sql("insert into Sklep(SklepId, NrSklepu) values (11, 5)", "insert into SklepKasa values (11, 40, 2)",
            "insert into SklepDok values (11, 900, null, 49, '" + T + "')",
            "insert into SklepTekstDok values (11, 900, 16, '" + key("RT", 3, 120, T) + ";5')",
            "insert into SklepDok values (11, 901, 40, 21, '" + T + "')");
        // The result is the pair {shop id, document id} taken from the shop copy tables.
        assertArrayEquals(new Integer[] {11, 900}, PosDocumentFinder.findShopReceiptDocKey(5, 3, 120, at(T), db, false));
        // A null time skips the time check.
        assertArrayEquals(new Integer[] {11, 900}, PosDocumentFinder.findShopReceiptDocKey(5, 3, 120, null, db, false));
        // A given time must match to the second.
        assertNull(PosDocumentFinder.findShopReceiptDocKey(5, 3, 120, at("2024-03-10 10:00:01"), db, false));
        assertArrayEquals(new Integer[] {11, 901}, PosDocumentFinder.findShopCashDocKey(5, 2, 901, at(T), db, false));
        // Register number 3 is not the one linked to 901.
        assertNull(PosDocumentFinder.findShopCashDocKey(5, 3, 901, at(T), db, false));
        sql("insert into SklepTekstDok values (11, 901, 16, 'x')");
        // As with findCashDocId, a kind-16 text excludes the cash document, even with no time
        // given.
        assertNull(PosDocumentFinder.findShopCashDocKey(5, 2, 901, null, db, false));
        // An unknown shop number throws instead of returning null, and the message names that
        // number.
        Exception e = assertThrows(Exception.class, () -> PosDocumentFinder.findShopReceiptDocKey(6, 3, 120, null, db, false));
        assertEquals("Nie znaleziono sklepu o numerze: 6", e.getMessage());
    }

    /**
     * Ids are sorted so that the assertions don't depend on the row order of searchDocuments.
     */
    private List<Integer> search(DocumentFilter filter) throws Exception {
        StructList list = PosDocumentFinder.searchDocuments(filter, db);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ids.add(((Struct) list.get(i)).getInteger("DokId"));
        }
        ids.sort(null);
        return ids;
    }

    private List<Integer> search(DateRangeKind kind, DateTime from, DateTime to, int days, boolean openEnded) throws Exception {
        DocumentFilter filter = new DocumentFilter();
        // Builds a filter that holds nothing but the date range.
        filter.setDateRange(new DateRange(kind, from, to, days, openEnded));
        return search(filter);
    }

    /**
     * Today at 00:00 moved by the given days; addDays changes the value it is called on.
     */
    private static DateTime day(int days) {
        return DateTimes.now().dateOnly().addDays(days);
    }

    @Test
    void searchDocumentsAppliesEachPartOfTheFilter() throws Exception {
        // Documents are dated at midnight relative to today, so the date-range checks below hold
        // whichever day the test runs on.
        String f = "yyyy-MM-dd HH:mm:ss";
        doc(10, 49, day(0).format(f), null);
        doc(11, 49, day(-3).format(f), null);
        doc(12, 49, day(-10).format(f), null);
        doc(13, 49, day(0).format(f), null);
        doc(14, 49, day(0).format(f), null);
        doc(15, 33, day(0).format(f), null);
        doc(16, 33, day(0).format(f), null);
        doc(17, 49, day(2).format(f), null);
        // Doc 11 becomes A/11 in warehouse 2, doc 12 B/12 with Opcja1 5, doc 10 A/10 with Opcja1
        // 1; doc 13 gets Opcja2 and doc 14 is deactivated. Every document gets contractor
        // 100+DokId except 12, whose contractor 200 equals the id of shop number 7.
        sql("update Dok set NrDok = 'A/' || DokId, Opcja4 = 1, MagId = 2 where DokId = 11",
            "update Dok set NrDok = 'B/12', Opcja4 = 1, Opcja1 = 5 where DokId = 12",
            "update Dok set NrDok = 'A/10', Opcja1 = 1 where DokId = 10",
            "update Dok set Opcja2 = 1 where DokId = 13", "update Dok set Aktywny = 0 where DokId = 14",
            "insert into DokKontr select DokId, 100 + DokId from Dok", "update DokKontr set KontrId = 200 where DokId = 12",
            "insert into Sklep(SklepId, NrSklepu) values (200, 7)");
        text(10, 88, "Kowalski");
        text(15, 175, "x");
        DocumentFilter filter = new DocumentFilter();
        // The empty filter leaves out 13 (Opcja2), 14 (inactive) and the type-33 documents 15 and
        // 16.
        assertEquals(Arrays.asList(10, 11, 12, 17), search(filter));
        Struct first = (Struct) PosDocumentFinder.searchDocuments(filter, db).get(0);
        // The contractor name comes from the kind-88 text and KontrId from DokKontr (100 + 10 =
        // 110); Data comes back as a DateTime.
        assertEquals("Kowalski", first.getString("KontrahentNazwa"));
        assertEquals(110, first.getInteger("KontrId"));
        assertTrue(first.getValue("Data") instanceof DateTime);
        // With types set, a document also needs a kind-175 text: 16 is type 33 but has none, so
        // only 15 is found.
        filter.setDocTypes("33");
        assertEquals(Arrays.asList(15), search(filter));
        text(10, 175, "x");
        filter.setDocTypes("49,33");
        // Once doc 10 has its kind-175 text it joins 15 under 49,33; 11, 12 and 17 still lack that
        // text.
        assertEquals(Arrays.asList(10, 15), search(filter));
        filter = new DocumentFilter();
        filter.setWarehouseId(1);
        // Doc 11 is the only one moved to warehouse 2.
        assertEquals(Arrays.asList(10, 12, 17), search(filter));
        filter = new DocumentFilter();
        filter.setShopNumber(7);
        // Shop number 7 is shop id 200, and doc 12, whose contractor is 200, is the one dropped.
        assertEquals(Arrays.asList(10, 11, 17), search(filter));
        filter = new DocumentFilter();
        filter.setDocNumber("A/");
        // A/10 and A/11 match the number A/, while B/12 does not.
        assertEquals(Arrays.asList(10, 11), search(filter));
        DocumentFilter filter1 = new DocumentFilter();
        filter1.setOption1Values("1, 5");
        // Spaces after the commas are accepted: values 1 and 5 match docs 10 and 12.
        assertEquals(Arrays.asList(10, 12), search(filter1));
        filter1.setOption1Values("1,,5");
        // An empty item between two commas makes the search throw.
        assertThrows(Exception.class, () -> search(filter1));
        filter = new DocumentFilter();
        filter.setContractorId(111);
        assertEquals(Arrays.asList(11), search(filter));
        // Today alone gives doc 10; the open-ended form also takes the future doc 17 (today + 2).
        assertEquals(Arrays.asList(10), search(DateRangeKind.Today, null, null, 0, false));
        assertEquals(Arrays.asList(10, 17), search(DateRangeKind.Today, null, null, 0, true));
        // Doc 11 sits exactly at the start of day −3, so the upper bound includes it.
        assertEquals(Arrays.asList(11), search(DateRangeKind.Beetwen, day(-5), day(-3), 0, false));
        // Beetwen without an end date matches nothing.
        assertEquals(Arrays.asList(), search(DateRangeKind.Beetwen, day(-5), null, 0, false));
        // Seven last days cover 10 and 11, but not 12 (day −10) or the future 17.
        assertEquals(Arrays.asList(10, 11), search(DateRangeKind.LastDay, null, null, 7, false));
        // FromDate stops at today unless the range is open-ended, which adds 17.
        assertEquals(Arrays.asList(10, 11, 12), search(DateRangeKind.FromDate, day(-12), null, 0, false));
        assertEquals(Arrays.asList(10, 11, 12, 17), search(DateRangeKind.FromDate, day(-12), null, 0, true));
    }

    @Test
    void applyWrappersMatchTheirOwnKindCode() throws Exception {
        // Only the RT key carries the ;0 shop suffix; the RCP and CC keys end at the millis.
        doc(20, 49, T, key("RT", 3, 120, T) + ";0");
        doc(22, 49, T, key("RCP", 3, 120, T));
        doc(23, 49, T, key("CC", 3, 120, T));
        Struct row = row("Posid", 3, "SystemNumber", 120, "DateTime", at(T));
        // The row has no ShopNumber, yet it matches the ;0 key.
        Struct result = PosDocumentFinder.applyReceipt(row, log, db);
        assertEquals(20, result.getInteger("DokId"));
        // An active match sets IsDokUpdate without IsChangeIstw, and the result is a separate
        // struct: the input row gets no DokId.
        assertEquals(true, result.getBoolean("IsDokUpdate"));
        assertFalse(result.containsKey("IsChangeIstw"));
        assertFalse(row.containsKey("DokId"));
        // The same row finds 22 and 23 because each wrapper searches only for its own code's key.
        assertEquals(22, PosDocumentFinder.applyRcpEvent(row, log, db).getInteger("DokId"));
        assertEquals(23, PosDocumentFinder.applyDocument(row, PosDocumentKind.CashierClearing, log, db).getInteger("DokId"));
    }

    @Test
    void applyDocumentWithLinkFollowsItsPrecedence() throws Exception {
        doc(20, 49, T, key("RT", 3, 120, T) + ";0");
        doc(21, 49, T, null);
        sql("update Dok set Aktywny = 0 where DokId = 21");
        PosDocumentKind rt = PosDocumentKind.Receipt;
        // The row's DocId, given as the string 20, resolves to the active doc 20.
        Struct r = PosDocumentFinder.applyDocumentWithLink(row("DocumentType", 1003, "Type", 1, "DocId", "20"), rt, log, db, null);
        assertEquals(20, r.getInteger("DokId"));
        assertEquals(true, r.getBoolean("IsDokUpdate"));
        // A DocId that names no document gives IsDokUpdate false.
        r = PosDocumentFinder.applyDocumentWithLink(row("Type", 1003, "DocId", "99"), rt, log, db, null);
        assertEquals(false, r.getBoolean("IsDokUpdate"));
        // With neither key fields nor DocId, IsDokUpdate is not set at all.
        assertFalse(PosDocumentFinder.applyDocumentWithLink(row("Type", 1003), rt, log, db, null).containsKey("IsDokUpdate"));
        // the key match wins over the row's own DocId; the shop number is part of the key
        r = PosDocumentFinder.applyDocumentWithLink(row("Posid", 3, "SystemNumber", 120, "ShopNumber", 0, "CreationDateTime", at(T), "DocId", "21"), rt, log, db, null);
        assertEquals(20, r.getInteger("DokId"));
        // ShopNumber 5 misses the ;0 key, so DocId 21 is used; as 21 is inactive, IsChangeIstw is
        // set as well.
        r = PosDocumentFinder.applyDocumentWithLink(row("Posid", 3, "SystemNumber", 120, "ShopNumber", 5, "DateTime", at(T), "DocId", "21"), rt, log, db, null);
        assertEquals(21, r.getInteger("DokId"));
        assertEquals(true, r.getBoolean("IsDokUpdate"));
        assertEquals(true, r.getBoolean("IsChangeIstw"));
        sql("update Dok set Aktywny = 0 where DokId = 20");
        // A key match on the now inactive doc 20 also sets IsChangeIstw.
        r = PosDocumentFinder.applyDocumentWithLink(row("Posid", 3, "SystemNumber", 120, "DateTime", at(T)), rt, log, db, null);
        assertEquals(true, r.getBoolean("IsChangeIstw"));
        // With no key match and an unknown DocId, no DokId is put in the result.
        r = PosDocumentFinder.applyDocumentWithLink(row("Posid", 3, "SystemNumber", 121, "DateTime", at(T), "DocId", "99"), rt, log, db, null);
        assertEquals(false, r.getBoolean("IsDokUpdate"));
        assertFalse(r.containsKey("DokId"));
        // A DateTime value that is not a date makes the lookup throw DataException.
        assertThrows(DataException.class, () -> PosDocumentFinder.applyDocumentWithLink(row("Posid", 3, "SystemNumber", 1, "DateTime", "x"), rt, log, db, null));
    }

    @Test
    void miniMarketMatchesByTargetAndThenByTransactionUuid() throws Exception {
        // Two documents share one MM key and differ only in their kind-137 texts, 500 and 501.
        doc(30, 49, T, key("MM", 3, 120, T));
        doc(31, 49, T, key("MM", 3, 120, T));
        text(30, 137, "500");
        text(31, 137, "501");
        Struct row = row("Posid", 3, "SystemNumber", 120, "DateTime", at(T));
        // The last argument picks among the key matches by kind-137 value: 500 selects 30.
        assertEquals(30, PosDocumentFinder.applyMiniMarketDoc(row, log, db, 500).getInteger("DokId"));
        // Without that value, the same row yields 31.
        assertEquals(31, PosDocumentFinder.applyDocumentWithLink(row, PosDocumentKind.MiniMarketDoc, log, db, null).getInteger("DokId"));
        // Doc 32 (inactive) and doc 33 carry the same UUID, 32 as a kind-133 text and 33 as kind
        // 232, with kind-137 values 600 and 601.
        doc(32, 49, T, null);
        doc(33, 49, T, null);
        sql("update Dok set Aktywny = 0 where DokId = 32");
        text(32, 133, "U-1");
        text(32, 137, "600");
        text(33, 232, "U-1");
        text(33, 137, "601");
        // System number 555 matches no key, so only the TransactionUUID can find these documents.
        row = row("Posid", 3, "SystemNumber", 555, "DateTime", at(T), "TransactionUUID", "U-1");
        // Target 601 picks the active doc 33 among the UUID matches, without IsChangeIstw.
        Struct r = PosDocumentFinder.applyMiniMarketDoc(row, log, db, 601);
        assertEquals(33, r.getInteger("DokId"));
        assertEquals(true, r.getBoolean("IsDokUpdate"));
        assertFalse(r.containsKey("IsChangeIstw"));
        // Target 600 picks the inactive 32, so IsChangeIstw is set.
        r = PosDocumentFinder.applyMiniMarketDoc(row, log, db, 600);
        assertEquals(32, r.getInteger("DokId"));
        assertEquals(true, r.getBoolean("IsChangeIstw"));
        // No UUID match has kind-137 value 602, so nothing is found.
        assertEquals(false, PosDocumentFinder.applyMiniMarketDoc(row, log, db, 602).getBoolean("IsDokUpdate"));
        // applyReceipt does not search by UUID: the same row finds nothing.
        assertEquals(false, PosDocumentFinder.applyReceipt(row, log, db).getBoolean("IsDokUpdate"));
        // A blank UUID is not searched for.
        row = row("Posid", 3, "SystemNumber", 555, "DateTime", at(T), "TransactionUUID", "  ");
        assertEquals(false, PosDocumentFinder.applyMiniMarketDoc(row, log, db, 601).getBoolean("IsDokUpdate"));
    }

    @Test
    void findDocByTransactionUuidPrefersKind133() throws Exception {
        doc(32, 49, T, null);
        doc(33, 49, T, null);
        text(33, 133, "U-2");
        text(32, 232, "U-2");
        // Both documents hold U-2, 33 as kind 133 and 32 as kind 232; the kind-133 one wins.
        MutableStruct r = PosDocumentFinder.findDocByTransactionUuid(row("A", 1), "U-2", log, db, null);
        assertEquals(33, r.getInteger("DokId"));
        assertEquals(true, r.getBoolean("IsDokUpdate"));
    }

    @Test
    void processFiscalReportUpdatesAKnownReportAndInsertsANewOne() throws Exception {
        // Doc 40 carries the FR key and has two DokFiskalny rows, 9 and 5, both pointing at it.
        doc(40, 49, T, key("FR", 3, 77, T));
        sql("insert into DokFiskalny values (9, 40)", "insert into DokFiskalny values (5, 40)");
        // The key comes from PosId (note the capital I), FRSystemNumber and reportTime.
        Struct report = row("PosId", 3, "FRSystemNumber", 77, "reportTime", at(T), "TransferAsOtherPaymentForm", true);
        ProcessingResult result = PosDocumentFinder.processFiscalReport(report, db);
        assertTrue(result instanceof FiscalReportUpdate);
        assertEquals(40, result.data.getInteger("pcmarketUpdateDokid"));
        // 5 is reported rather than 9, although 9 was inserted first.
        assertEquals(5, result.data.getInteger("pcmarketUpdateDokiFFd"));
        assertEquals(true, result.data.getBoolean("TransferAsOtherPaymentForm"));
        // The report row itself is passed on under report.
        assertSame(report, result.data.getValue("report"));
        Struct other = row("PosId", 3, "FRSystemNumber", 78, "reportTime", at(T));
        // An unknown system number yields an insert whose data is the report object itself.
        result = PosDocumentFinder.processFiscalReport(other, db);
        assertTrue(result instanceof FiscalReportInsert);
        assertSame(other, result.data);
        // A row without reportTime throws DataException.
        assertThrows(DataException.class, () -> PosDocumentFinder.processFiscalReport(row("PosId", 3, "FRSystemNumber", 78), db));
    }

    @Test
    void clearingIdsComeInTheirFixedOrder() throws Exception {
        int id = 50;
        // Ids run 50 to 62 in array order. Pos 3: 50 CC, 51 CCU, 52 CCS, 53 CCO, 54 CCBE, 59 PCOC,
        // 60 PCZK. Pos 4: 55 CC, 56 CCU, 57 CCO, 61 PCZK. Pos 5: 58 CCO, 62 PCOC. All use system
        // number 9 and time T.
        for (String code : new String[] {"3:CC", "3:CCU", "3:CCS", "3:CCO", "3:CCBE", "4:CC", "4:CCU", "4:CCO", "5:CCO", "3:PCOC", "3:PCZK", "4:PCZK", "5:PCOC"}) {
            String[] part = code.split(":");
            doc(id++, 49, T, key(part[1], Integer.parseInt(part[0]), 9, T));
        }
        // The row gives the system number as CCSysId and the time as a plain Timestamp under
        // Creation.
        Struct row = row("CCSysId", 9, "Creation", Timestamp.valueOf(T));
        // With 3 the list has 16 slots, with 0 where nothing is found: CC, CCU, CCS and CCO fill
        // the first four and CCBE the last.
        assertEquals(Arrays.asList(50, 51, 52, 53, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 54), PosDocumentFinder.collectCashierClearingIds(row, 3, db));
        // With 4 there are 13 slots, and only 57, the pos-4 CCO document, is found; 55 and 56 are
        // not.
        assertEquals(Arrays.asList(57, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), PosDocumentFinder.collectCashierClearingIds(row, 4, db));
        // With 5 all 13 slots stay 0, although a pos-5 CCO document exists.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), PosDocumentFinder.collectCashierClearingIds(row, 5, db));
        // Partial clearing ids come back only for 3, as 59 then 60; 4 and 5 give empty lists
        // although 61 and 62 exist.
        assertEquals(Arrays.asList(59, 60), PosDocumentFinder.collectPartClearingIds(row, 3, db));
        assertEquals(Arrays.asList(), PosDocumentFinder.collectPartClearingIds(row, 4, db));
        assertEquals(Arrays.asList(), PosDocumentFinder.collectPartClearingIds(row, 5, db));
        // A row without Creation throws DataException.
        assertThrows(DataException.class, () -> PosDocumentFinder.collectPartClearingIds(row("CCSysId", 9), 3, db));
    }

    @Test
    void docTypeCodeGivesEachKindItsCode() {
        StringBuilder codes = new StringBuilder();
        // Kinds are walked in declaration order, so the expected string fixes the code of each of
        // the 25 kinds, from RT first to CCBE last; adding or reordering kinds changes it.
        for (PosDocumentKind kind : PosDocumentKind.values()) {
            codes.append(PosDocumentFinder.docTypeCode(kind)).append(',');
        }
        assertEquals("RT,CCU,CCS,CC,CCO,CCWP,CCWY,CCB,CCZ,FR,FM,RB,MM,PCOC,PCZK,SST,RCP,CCMR,CCCB,CCBC,CCSV,CCPS,CCGC,CCWF,CCBE,", codes.toString());
    }

    private String flags() {
        // Counts the flag-110 rows of register 3 and takes the largest Klucz; with no rows the
        // count is 0 and the max null, giving 0:null.
        Struct row = QueryHelper.queryRow(db, "select count(*) as n, max(Klucz) as k from FlagaKasy where NrKasy = 3 and Flaga = 110", null, null, false);
        return row.getString("n") + ":" + row.getString("k");
    }

    @Test
    void writeFlagIsSetReplacedAndReleased() throws Exception {
        // Setting K2 replaces K1 rather than adding a row; clearing with another key (K3) and
        // setting with an empty key both leave K2 in place.
        PosDocumentFinder.setWriteFlag(db, true, "K1", 3, log, false);
        assertEquals("1:K1", flags());
        PosDocumentFinder.setWriteFlagWithException(db, true, "K2", 3, log, true);
        PosDocumentFinder.setWriteFlag(db, false, "K3", 3, log, false);
        PosDocumentFinder.setWriteFlagWithException(db, true, "", 3, log, false);
        assertEquals("1:K2", flags());
        // Release removes the row whatever its key.
        PosDocumentFinder.releaseWriteFlag(db, 3, log, false);
        assertEquals("0:null", flags());
    }

    @Test
    void writeFlagFailuresAreLoggedOrRethrown() {
        // No INIT script here, so the flag table is missing and every call fails.
        db = new DbConnection("jdbc:h2:mem:noschema" + (++dbCount));
        // The plain variants only log, one record each, without throwing.
        PosDocumentFinder.setWriteFlag(db, true, "K1", 3, log, false);
        PosDocumentFinder.releaseWriteFlag(db, 3, log, false);
        assertEquals(2, logged.size());
        // The WithException variant also logs the failure, then throws DataException.
        assertThrows(DataException.class, () -> PosDocumentFinder.setWriteFlagWithException(db, true, "K1", 3, log, false));
        assertEquals(3, logged.size());
    }
}
