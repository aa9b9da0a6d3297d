/*
 * Exercises DokRepository against a fresh in-memory H2 database per test, opened in SQL Server
 * mode with the tables from schema.sql on the classpath. Small helpers insert Dok rows as literal
 * SQL through SqlParams and read them back through loadDokById. The stamped helper judges whether
 * a call touched Zmiana by comparing it with the OLD instant the rows start with. Each test seeds
 * only the rows it needs, calls one repository method and then checks both the return value and
 * the stored row.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DokRepositoryTest {
    /**
     * Raised before each use, so the databases are named dokrepo1, dokrepo2 and so on.
     * DB_CLOSE_DELAY=-1 keeps a named in-memory database alive after its connection closes, so a
     * reused name would carry the previous test's rows.
     */
    private static int dbCount;
    /**
     * Kept as a quoted SQL literal so it drops straight into a VALUES list; stamped compares
     * against the same instant.
     */
    private static final String OLD = "'2000-01-01 00:00:00'";
    /**
     * Same day as the '2024-05-10' literal in dokOn, so day-number queries for DAY see those rows.
     */
    private static final DateValue DAY = date("2024-05-10 00:00:00");
    /**
     * Cutoff for the changed-since queries: chg rows with Zmiana 2024-05-02 fall after it, and
     * those with 2024-04-30 or 2024-04-02 fall before it.
     */
    private static final DateValue SINCE = date("2024-05-01 00:00:00");
    private DbConnection db;

    @BeforeEach
    void open() {
        // The INIT script runs the schema when the database is opened, and MODE=MSSQLServer makes
        // H2 accept SQL Server syntax.
        db = new DbConnection("jdbc:h2:mem:dokrepo" + (++dbCount) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
    }

    @AfterEach
    void close() {
        db.release();
    }

    private static DateValue date(String text) {
        // Timestamp.valueOf reads the text as local time in the JVM's default zone, and getTime
        // gives its epoch milliseconds.
        return new DateValue(Timestamp.valueOf(text).getTime());
    }

    private void sql(String... statements) throws Exception {
        // Only the Statement is closed here; the connection from db.open() stays open for the
        // repository calls that follow.
        try (Statement st = db.open().createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** Inserts a Dok row with the given columns and values and gives its DokId. */
    private int dok(String columns, String values) {
        // Values are pasted into the SQL text, so callers pass ready SQL literals with their
        // quotes. Nothing is bound from the empty parameter list, and DokId names the generated
        // key to return.
        return SqlParams.execute(db, "INSERT INTO Dok(" + columns + ") VALUES(" + values + ")", SqlParams.newList(), "DokId", false);
    }

    /** An inactive document of DAY with that type and day number, changed at OLD. */
    private int dokOn(int typDok, int kolejny) {
        // Aktywny 0 lets activation tests see the change to 1, and a date equal to DAY makes the
        // row count for DAY's day numbers.
        return dok("Data, TypDok, KolejnyWDniu, Aktywny, UzId, MagId, Zmiana", "'2024-05-10', " + typDok + ", " + kolejny + ", 0, 1, 1, " + OLD);
    }

    private int chg(int typDok, int magId, String data, String zmiana) {
        // A null data becomes SQL null, while zmiana is always quoted. So chg(2, 1, "2024-01-01",
        // "2024-05-02") inserts VALUES(2, 1, '2024-01-01', '2024-05-02').
        return dok("TypDok, MagId, Data, Zmiana", typDok + ", " + magId + ", " + (data == null ? "null" : "'" + data + "'") + ", '" + zmiana + "'");
    }

    private DbRecord row(int dokId) {
        return DokRepository.loadDokById(dokId, db, false);
    }

    private static DbRecord at(Object list, int index) {
        // Lists come back typed as Object or JsonValue, so they are cast to DataList before
        // indexing.
        return (DbRecord) ((DataList) list).get(index);
    }

    private static int size(Object list) {
        return ((DataList) list).size();
    }

    private static List<Integer> ids(DbResultSet rows) {
        List<Integer> ids = new ArrayList<>();
        // Drains the rows in the order the query returns them, so assertions on these lists also
        // check row order.
        while (rows.next()) {
            ids.add(rows.current().getInt("DokId"));
        }
        return ids;
    }

    /** Whether Zmiana moved from the OLD value the rows are made with. */
    private boolean stamped(int dokId) {
        // Any call that writes the current time into Zmiana makes this true; a call that leaves
        // the column alone keeps it false.
        return row(dokId).getDate("Zmiana").after(Timestamp.valueOf("2000-01-01 00:00:00"));
    }

    @Test
    void saveDokInsertsWithDefaultsAndUpdatesById() throws Exception {
        DataRecord rec = new DataRecord();
        rec.put("TypDok", 20);
        rec.put("KolejnyWDniu", 4);
        rec.put("Netto", new Decimal(new BigDecimal("12.34567")));
        int id = DokRepository.saveDok(rec, "A/1", db, "DokId", false, null);
        DbRecord r = row(id);
        assertEquals("A/1", r.getString("NrDok"));
        // The record set none of UzId, MagId, Aktywny, PoziomCen or Opcja12, so the 1, 1, 1, 1 and
        // 0 read here are defaults filled in on insert.
        assertEquals(List.of(1, 1, 1, 1, 0, 4), List.of(r.getInt("UzId"), r.getInt("MagId"), r.getInt("Aktywny"), r.getInt("PoziomCen"), r.getInt("Opcja12"), r.getInt("KolejnyWDniu")));
        // Netto is stored with four decimal places, so 12.34567 comes back as 12.3457.
        assertEquals(new BigDecimal("12.3457"), r.getDecimal("Netto").value());
        // Once the record carries DokId, the call updates that row; the count of 1 at the end
        // shows that no second row was inserted.
        rec.put("DokId", id);
        rec.put("Aktywny", 0);
        rec.put("KolejnyWDniu", 9);
        DokRepository.saveDok(rec, "A/2", db, "DokId", true, null);
        r = row(id);
        assertEquals("A/2", r.getString("NrDok"));
        assertEquals(0, r.getInt("Aktywny"));
        assertEquals(4, r.getInt("KolejnyWDniu"), "the update leaves the day number as stored");
        assertEquals(1, SqlParams.queryOne(db, "SELECT COUNT(*) AS n FROM Dok", null, null, false).getInt("n"));
    }

    @Test
    void updateDokFromRecordSetsOnlyPresentColumns() throws Exception {
        int id = dok("NrDok, MagId, Razem, Zmiana", "'X', 1, 1, " + OLD);
        DataRecord rec = new DataRecord();
        // The id is given under the lower-case key dokid, which the update still finds.
        rec.put("dokid", id);
        // With only the id present there is no column to set, so Zmiana stays at OLD.
        DokRepository.updateDokFromRecord(rec, db, false, null);
        assertFalse(stamped(id), "an empty record runs nothing");
        rec.put("MagId", 5);
        rec.put("Razem", new Decimal(new BigDecimal("10.5")));
        DokRepository.updateDokFromRecord(rec, db, true, null);
        DbRecord r = row(id);
        assertEquals(5, r.getInt("MagId"));
        assertEquals(0, new BigDecimal("10.5").compareTo(r.getDecimal("Razem").value()));
        // NrDok is absent from the record, so its stored value is untouched.
        assertEquals("X", r.getString("NrDok"));
        assertTrue(stamped(id));
    }

    @Test
    void activateDokWithNextDayTakesMaxPlusOne() throws Exception {
        // On 2024-05-10 the day numbers are 1, 5 and the target's own 0, so the next is 5 + 1 = 6.
        // The 9 on 2024-05-11 belongs to another day and is ignored, while the inactive rows still
        // count.
        dokOn(1, 1);
        dokOn(1, 5);
        dok("Data, KolejnyWDniu", "'2024-05-11', 9");
        int id = dokOn(20, 0);
        assertEquals(6, DokRepository.activateDokWithNextDay(id, db, true));
        assertEquals(6, row(id).getInt("KolejnyWDniu"));
        assertEquals(1, row(id).getInt("Aktywny"));
        assertTrue(stamped(id));
        // A null id fails with DaoException rather than returning a number.
        assertThrows(DaoException.class, () -> DokRepository.activateDokWithNextDay(null, db, false));
    }

    @Test
    void activateDokByIdKeepsTheDayNumber() throws Exception {
        int id = dokOn(20, 3);
        // The stored day number 3 is returned as it is, while Aktywny and Zmiana change; an
        // unknown id throws.
        assertEquals(3, DokRepository.activateDokById(id, db, true));
        assertEquals(1, row(id).getInt("Aktywny"));
        assertTrue(stamped(id));
        assertThrows(DaoException.class, () -> DokRepository.activateDokById(999, db, false));
    }

    @Test
    void setNextDayNumberStoresTheGivenNumber() throws Exception {
        int id = dokOn(20, 3);
        // The given number is both stored and returned, with no max-plus-one step.
        assertEquals(8, DokRepository.setNextDayNumber(id, 8, db, false));
        assertEquals(8, row(id).getInt("KolejnyWDniu"));
        assertTrue(stamped(id));
    }

    @Test
    void nextDayNumberForDate() throws Exception {
        // With no rows for the day the numbering starts at 1, and rows numbered 2 and 5 make it 6.
        assertEquals(1, DokRepository.nextDayNumberForDate(DAY, db, false));
        dokOn(1, 2);
        dokOn(1, 5);
        assertEquals(6, DokRepository.nextDayNumberForDate(DAY, db, true));
    }

    @Test
    void nextDayNumberForDok() throws Exception {
        int id = dokOn(1, 2);
        dokOn(1, 4);
        // The day comes from the document's own Data, so numbers 2 and 4 give 5; an unknown id
        // gives 1 instead of failing.
        assertEquals(5, DokRepository.nextDayNumberForDok(id, db, false));
        assertEquals(1, DokRepository.nextDayNumberForDok(999, db, false));
    }

    @Test
    void setDokUserLeavesZmiana() throws Exception {
        int id = dokOn(1, 1);
        // Unlike setDokDataDod and touchDokChange below, setting the user or the number leaves
        // Zmiana at OLD.
        DokRepository.setDokUser(id, 7, db, true);
        assertEquals(7, row(id).getInt("UzId"));
        assertFalse(stamped(id));
    }

    @Test
    void setDokNumberLeavesZmiana() throws Exception {
        int id = dokOn(1, 1);
        DokRepository.setDokNumber(id, db, "FV/9", true);
        assertEquals("FV/9", row(id).getString("NrDok"));
        assertFalse(stamped(id));
    }

    @Test
    void setDokDataDodStampsZmiana() throws Exception {
        int id = dokOn(1, 1);
        DokRepository.setDokDataDod(id, DAY.toDate(), db, true);
        // Compared as epoch milliseconds, so only the instant matters and not the Date subclass
        // returned.
        assertEquals(DAY.toDate().getTime(), row(id).getDate("DataDod").getTime());
        assertTrue(stamped(id));
    }

    @Test
    void touchDokChangeStampsZmiana() throws Exception {
        int id = dokOn(1, 1);
        DokRepository.touchDokChange(id, db, true);
        assertTrue(stamped(id));
    }

    @Test
    void loadDokByIdAndTypeById() throws Exception {
        int id = dokOn(21, 3);
        assertEquals(3, DokRepository.loadDokById(id, db, true).getInt("KolejnyWDniu"));
        // A missing id gives null rather than an error.
        assertNull(DokRepository.loadDokById(999, db, false));
        DbRecord type = DokRepository.loadDokTypeById(id, db, true);
        // loadDokTypeById gives the type alone, read here under the lower-case name typdok, and
        // KolejnyWDniu is not among its columns.
        assertEquals(21, type.getInt("typdok"));
        assertFalse(type.has("KolejnyWDniu"));
    }

    @Test
    void isSaleDokForTypes70And54() throws Exception {
        // Of the types tried, only 70 and 54 count as sale documents; a missing id gives false
        // rather than an error.
        assertTrue(DokRepository.isSaleDok(dok("TypDok", "70"), db, false));
        assertTrue(DokRepository.isSaleDok(dok("TypDok", "54"), db, false));
        assertFalse(DokRepository.isSaleDok(dok("TypDok", "20"), db, false));
        assertFalse(DokRepository.isSaleDok(999, db, true));
    }

    @Test
    void getDokDateGivesZmiana() throws Exception {
        int id = chg(1, 1, null, "2024-06-01 12:30:00");
        // The db argument comes before the id here. The value returned is the row's Zmiana, and a
        // missing id gives null.
        assertEquals(date("2024-06-01 12:30:00"), DokRepository.getDokDate(db, id, true));
        assertNull(DokRepository.getDokDate(db, 999, false));
    }

    @Test
    void queryDokIdsByTypeAfterIdForUser() throws Exception {
        int a = dok("TypDok, UzId", "5, 1");
        int b = dok("TypDok, UzId", "5, 2");
        int c = dok("TypDok, UzId", "5, 1");
        dok("TypDok, UzId", "6, 1");
        // With user and after-id both null, all three type-5 rows come back in id order. With user
        // 1 and after a, only c is left, since b belongs to user 2 and a is not after itself.
        assertEquals(List.of(a, b, c), ids(DokRepository.queryDokIdsByType(5, null, null, db, true)));
        assertEquals(List.of(c), ids(DokRepository.queryDokIdsByType(5, 1, a, db, false)));
    }

    private List<Integer> byTypes(int magId, int[] types, DateValue since, DateValue rdp) {
        return ids(DokRepository.queryDokChangedSinceByTypes(db, magId, types, since, rdp, true));
    }

    private List<Integer> byFilter(int[] types, DateValue start, RoleFilter role) {
        // The warehouse is fixed at 1 and the changed-since cutoff at SINCE; only the types, the
        // Data start and the role filter vary.
        return ids(DokRepository.queryDokChangedSinceByFilter(db, 1, types, SINCE, start, role, true));
    }

    @Test
    void queryDokChangedSinceByTypes() throws Exception {
        int t2 = chg(2, 1, "2024-01-01", "2024-05-02");
        int t3 = chg(3, 1, "2024-05-01", "2024-05-02");
        chg(3, 2, "2024-05-01", "2024-05-02");
        chg(2, 1, "2024-05-01", "2024-04-30");
        chg(4, 1, "2024-05-01", "2024-05-02");
        // t2 and t3 are the mag-1 rows of type 2 or 3 changed after SINCE. The mag-2 row, the row
        // changed 2024-04-30 and the type-4 row are left out, and Data is not checked while rdp is
        // null.
        assertEquals(List.of(t2, t3), byTypes(1, new int[] {2, 3}, SINCE, null));
        // magId 0 and an empty types array drop both filters, so the four rows changed after SINCE
        // come back.
        assertEquals(4, byTypes(0, new int[] {}, SINCE, null).size(), "no type filter");
    }

    @Test
    void changedSinceByTypesCutsOffByDataForTheNamedTypes() throws Exception {
        DateValue start = date("2024-03-01 00:00:00");
        int early = chg(16, 1, "2024-01-01", "2024-05-02");
        int late = chg(16, 1, "2024-04-01", "2024-05-02");
        int early2 = chg(2, 1, "2024-01-01", "2024-05-02");
        // since (May 1) is after start (Mar 1), so type-16 rows whose Data is before start are cut
        // off, leaving late.
        assertEquals(List.of(late), byTypes(0, new int[] {16}, SINCE, start));
        assertEquals(List.of(early, late), byTypes(0, new int[] {16}, start, SINCE), "only when since is after the start");
        // With 6 in the list the cutoff also drops the type-2 row dated 2024-01-01, so nothing is
        // left; with only 2 and 3 that row returns.
        assertEquals(List.of(), byTypes(0, new int[] {2, 3, 6}, SINCE, start));
        assertEquals(List.of(early2), byTypes(0, new int[] {2, 3}, SINCE, start));
    }

    @Test
    void changedSinceByTypesWithType9() throws Exception {
        int two = chg(9, 1, null, "2024-05-02");
        int closed = chg(9, 1, null, "2024-05-02");
        int plain = chg(9, 1, null, "2024-05-02");
        chg(9, 2, null, "2024-05-02");
        chg(2, 1, null, "2024-05-02");
        // Each TekstDok row holds a DokId, a number and a text. Here two has entries under 1 and
        // 2, closed has 119 with '0', and plain has 119 with '1'.
        sql("INSERT INTO TekstDok VALUES(" + two + ", 1, 'a'), (" + two + ", 2, 'b'), (" + closed + ", 119, '0'), (" + plain + ", 119, '1')");
        List<Integer> found = byTypes(1, new int[] {2, 9}, SINCE, null);
        // Sorted before comparing, so only membership is checked.
        found.sort(null);
        // closed, whose text under 119 is '0', is left out. The mag-2 row and the type-2 row,
        // whose Data is null, are not returned either.
        assertEquals(List.of(two, plain), found);
    }

    @Test
    void queryDokChangedSinceByFilter() throws Exception {
        // Two Sklep rows, 10 and 20; DokKontr below ties each document to one of them.
        sql("INSERT INTO Sklep VALUES(10, 1, 1, 2), (20, 2, 2, 1)");
        int shop1 = chg(6, 1, "2024-01-01", "2024-05-02");
        int shop1Mag2 = chg(6, 2, "2024-04-01", "2024-05-02");
        int shop2 = chg(6, 1, "2024-04-01", "2024-05-02");
        int old = chg(6, 1, "2024-04-01", "2024-04-02");
        int seven = chg(7, 1, "2024-04-01", "2024-05-02");
        sql("INSERT INTO DokKontr VALUES(" + shop1 + ", 10), (" + shop1Mag2 + ", 10), (" + shop2 + ", 20), (" + old + ", 10), (" + seven + ", 10)");
        // With no start and no role, the type-6 rows tied to Sklep 10 and changed after SINCE come
        // back, including the mag-2 one. shop2 (Sklep 20) and old (changed 2024-04-02) do not.
        assertEquals(List.of(shop1, shop1Mag2), byFilter(new int[] {6}, null, null));
        // ONLY keeps the row whose MagId is 1, and DIFFERENT keeps the one whose MagId is 2.
        assertEquals(List.of(shop1), byFilter(new int[] {6}, null, RoleFilter.ONLY));
        assertEquals(List.of(shop1Mag2), byFilter(new int[] {6}, null, RoleFilter.DIFFERENT));
        // A start of Mar 1 drops shop1, whose Data is 2024-01-01.
        assertEquals(List.of(shop1Mag2), byFilter(new int[] {6}, date("2024-03-01 00:00:00"), null));
        assertEquals(List.of(shop1, shop1Mag2, seven), byFilter(new int[] {6, 7}, null, null), "any of the types");
    }

    private void register() throws Exception {
        // Register 1 is active with Numer 3, MagId 2 and Stanowisko S1, and register 2 is
        // inactive. User 7 is the only Uzytkownik, and the Licznik rows give number patterns for
        // types 20 and 52. The type-1 document numbered 4 on DAY makes the next day number 5.
        sql("INSERT INTO Kasa(KasaId, Numer, MagId, Stanowisko, Aktywny) VALUES(1, 3, 2, 'S1', 1), (2, 4, 2, 'S2', 0)", "INSERT INTO Uzytkownik VALUES(7)",
            "INSERT INTO Licznik VALUES(20, 2, 10, 6, 'PA/{countermag}/{number}/{place}/{date:yyyyMMdd}'), (52, 2, 0, 0, 'R/{counter}')");
        dokOn(1, 4);
    }

    private DbRecord items(int kasaId) throws ServiceException {
        return DokRepository.buildDokWithItems(kasaId, DAY, db, "DokId", true, null);
    }

    @Test
    void buildDokWithItemsCreatesThenFindsTheDayDocument() throws Exception {
        register();
        DbRecord created = items(1);
        int id = created.getInt("DokId");
        // Traced: {number} takes the register's Numer 3, {place} its Stanowisko S1 and
        // {date:yyyyMMdd} the day 20240510, while {countermag} comes out as 7.
        assertEquals("PA/7/3/S1/20240510", created.getString("NrDok"));
        // Type 20, day number 5 (one past register's 4), user 7, the register's MagId 2, and
        // active.
        assertEquals(List.of(20, 5, 7, 2, 1), List.of(created.getInt("TypDok"), created.getInt("KolejnyWDniu"), created.getInt("UzId"), created.getInt("MagId"), created.getInt("Aktywny")));
        assertEquals(0, size(created.getValue("towary")));
        // The new document is linked to register 1 through DokKasa.
        assertEquals(1, SqlParams.queryOne(db, "SELECT KasaId FROM DokKasa WHERE DokId = " + id, null, null, false).getInt("KasaId"));
        // Items go in out of order, so the next call can show they come back sorted by Kolejnosc.
        sql("INSERT INTO PozDok(DokId, Kolejnosc, TowId) VALUES(" + id + ", 2, 5), (" + id + ", 1, 4)");
        // A second call for the same register and day finds the existing document instead of
        // creating another.
        DbRecord found = items(1);
        assertEquals(id, found.getInt("DokId"));
        assertFalse(found.has("KasaId"), "only the document's own columns");
        assertEquals(List.of(1, 2), List.of(at(found.getValue("towary"), 0).getInt("Kolejnosc"), at(found.getValue("towary"), 1).getInt("Kolejnosc")));
    }

    @Test
    void buildDokWithItemsErrors() throws Exception {
        register();
        assertThrows(ServiceException.class, () -> items(2), "inactive register");
        items(1);
        // An extra type-20 document linked to register 1 but still inactive does not stop the
        // lookup.
        int second = dokOn(20, 9);
        sql("INSERT INTO DokKasa VALUES(" + second + ", 1)");
        assertDoesNotThrow(() -> items(1), "an inactive one does not count");
        // Once every Dok row is active, register 1 has two active documents for the day and the
        // call fails, with the day shown as 10.05.2024.
        sql("UPDATE Dok SET Aktywny = 1");
        ServiceException e = assertThrows(ServiceException.class, () -> items(1));
        assertTrue(e.getMessage().contains("10.05.2024"));
    }

    @Test
    void buildDokWithDayData() throws Exception {
        register();
        // The first call with false creates the day document, and type 52's pattern R/{counter}
        // numbers it R/1.
        int id = DokRepository.buildDokWithDayData(1, DAY, false, db, "DokId", true, null).getInt("DokId");
        assertEquals("R/1", row(id).getString("NrDok"));
        // Seeds TekstDok rows under 63, 40, 39 and 64, and two currencies. It also adds three
        // items: two at rate 23 (Netto 10 and 20) and one at rate 8.
        sql("INSERT INTO TekstDok VALUES(" + id + ", 63, 'late'), (" + id + ", 40, 'early'), (" + id + ", 39, 'x'), (" + id + ", 64, 'y')",
            "INSERT INTO DokWaluta VALUES(" + id + ", 'USD', 4), (" + id + ", 'EUR', 4.3)",
            "INSERT INTO PozDok(DokId, Kolejnosc, Stawka, Netto, Podatek) VALUES(" + id + ", 1, 23, 10, 2.3), (" + id + ", 2, 23, 20, 4.6), (" + id + ", 3, 8, 5, 0.4)");
        DbRecord r = DokRepository.buildDokWithDayData(1, DAY, true, db, "DokId", true, null);
        assertEquals(id, r.getInt("DokId"));
        Object baskets = r.getValue("koszyki");
        assertEquals(2, size(baskets));
        // The four texts become two baskets, ordered by godzina 0 then 23, and the second carries
        // the text stored under 63.
        assertEquals(List.of(0, 23), List.of(at(baskets, 0).getInt("godzina"), at(baskets, 1).getInt("godzina")));
        assertEquals("late", at(baskets, 1).getString("tekst"));
        assertEquals(2, size(r.getValue("stawkiVat")));
        // Items are grouped by rate into two groups, the second being rate 23 with Netto 10 + 20 =
        // 30.
        assertEquals(0, new BigDecimal("30").compareTo(at(r.getValue("stawkiVat"), 1).getDecimal("Netto").value()));
        // EUR comes first although it was inserted after USD.
        assertEquals("EUR", at(r.getValue("waluty"), 0).getString("Waluta"));
        // With false the same document comes back with an empty stawkiVat list, though its items
        // are in place.
        assertEquals(0, size(DokRepository.buildDokWithDayData(1, DAY, false, db, "DokId", true, null).getValue("stawkiVat")));
        assertThrows(ReportException.class, () -> DokRepository.buildDokWithDayData(9, DAY, false, db, "DokId", true, null));
    }

    @Test
    void loadVatRatesGivesUnassignedAssortments() throws Exception {
        int id = dokOn(20, 1);
        // The items hold goods 11, 12 and 13, which fall in assortments A, B and B; C is not on
        // the document. Przydzial pairs 1 with 1 and 2 with 2.
        sql("INSERT INTO Asort VALUES(1, 'A'), (2, 'B'), (3, 'C')", "INSERT INTO Towar(TowId, AsId) VALUES(11, 1), (12, 2), (13, 2), (14, 3)",
            "INSERT INTO PozDok(DokId, Kolejnosc, TowId) VALUES(" + id + ", 1, 11), (" + id + ", 2, 12), (" + id + ", 3, 13)",
            "INSERT INTO Przydzial VALUES(1, 1), (2, 2)");
        // Without the Konfig row the call gives an empty list.
        assertEquals(0, size(DokRepository.loadVatRates(db, 1, id, false)), "assignment not in force");
        sql("INSERT INTO Konfig VALUES('Par', 'pcmparDrukFiskPrzydzialAsortymentow', '1')");
        JsonValue names = DokRepository.loadVatRates(db, 1, id, false);
        // With the setting on, only B comes back, listed once although two items belong to it. A,
        // paired with 1 in Przydzial, does not come back.
        assertEquals(1, size(names));
        assertEquals("B", at(names, 0).getString("Nazwa"));
        // Taken before the call; the check below relies on db.open() handing back the connection
        // the repository then uses.
        Connection open = db.open();
        assertEquals(1, size(DokRepository.loadVatRates(db, 1, id, true)));
        assertTrue(open.isClosed(), "released when asked");
    }
}
