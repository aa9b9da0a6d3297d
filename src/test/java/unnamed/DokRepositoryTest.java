package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DokRepositoryTest {
    private static int dbCount;
    private static final String OLD = "'2000-01-01 00:00:00'";
    private static final DateValue DAY = date("2024-05-10 00:00:00");
    private DbConnection db;

    @BeforeEach
    void open() {
        db = new DbConnection("jdbc:h2:mem:dokrepo" + (++dbCount) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
    }

    @AfterEach
    void close() {
        db.release();
    }

    private static DateValue date(String text) {
        return new DateValue(Timestamp.valueOf(text).getTime());
    }

    private void sql(String... statements) throws Exception {
        try (Statement st = db.open().createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** Inserts a Dok row with the given columns and values and gives its DokId. */
    private int dok(String columns, String values) {
        return SqlParams.execute(db, "INSERT INTO Dok(" + columns + ") VALUES(" + values + ")", SqlParams.newList(), "DokId", false);
    }

    private int dokOn(String data, int typDok, int kolejny, String zmiana) {
        return dok("Data, TypDok, KolejnyWDniu, Aktywny, UzId, MagId, Zmiana", "'" + data + "', " + typDok + ", " + kolejny + ", 0, 1, 1, " + zmiana);
    }

    private DbRecord row(int dokId) {
        return DokRepository.loadDokById(dokId, db, false);
    }

    private static List<Integer> ids(DbResultSet rows) {
        List<Integer> ids = new ArrayList<>();
        while (rows.next()) {
            ids.add(rows.current().getInt("DokId"));
        }
        return ids;
    }

    private boolean stamped(int dokId) {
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
        assertEquals(List.of(1, 1, 1, 1, 0, 4), List.of(r.getInt("UzId"), r.getInt("MagId"), r.getInt("Aktywny"), r.getInt("PoziomCen"), r.getInt("Opcja12"), r.getInt("KolejnyWDniu")));
        assertEquals(new BigDecimal("12.3457"), r.getDecimal("Netto").value());
        assertNotNull(r.getDate("Data"));
        assertNotNull(r.getDate("Zmiana"));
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
        rec.put("dokid", id);
        DokRepository.updateDokFromRecord(rec, db, false, null);
        assertFalse(stamped(id), "an empty record runs nothing");
        rec.put("MagId", 5);
        rec.put("Razem", new Decimal(new BigDecimal("10.5")));
        DokRepository.updateDokFromRecord(rec, db, true, null);
        DbRecord r = row(id);
        assertEquals(5, r.getInt("MagId"));
        assertEquals(0, new BigDecimal("10.5").compareTo(r.getDecimal("Razem").value()));
        assertEquals("X", r.getString("NrDok"));
        assertTrue(stamped(id));
    }

    @Test
    void activateDokWithNextDayTakesMaxPlusOne() throws Exception {
        dokOn("2024-05-10", 1, 1, OLD);
        dokOn("2024-05-10", 1, 5, OLD);
        dokOn("2024-05-11", 1, 9, OLD);
        int id = dokOn("2024-05-10", 20, 0, OLD);
        assertEquals(6, DokRepository.activateDokWithNextDay(id, db, true));
        assertEquals(6, row(id).getInt("KolejnyWDniu"));
        assertEquals(1, row(id).getInt("Aktywny"));
        assertTrue(stamped(id));
        assertThrows(DaoException.class, () -> DokRepository.activateDokWithNextDay(null, db, false));
    }

    @Test
    void activateDokByIdKeepsTheDayNumber() throws Exception {
        int id = dokOn("2024-05-10", 20, 3, OLD);
        assertEquals(3, DokRepository.activateDokById(id, db, true));
        assertEquals(1, row(id).getInt("Aktywny"));
        assertTrue(stamped(id));
        assertThrows(DaoException.class, () -> DokRepository.activateDokById(999, db, false));
    }

    @Test
    void setNextDayNumberStoresTheGivenNumber() throws Exception {
        int id = dokOn("2024-05-10", 20, 3, OLD);
        assertEquals(8, DokRepository.setNextDayNumber(id, 8, db, false));
        assertEquals(8, row(id).getInt("KolejnyWDniu"));
        assertTrue(stamped(id));
    }

    @Test
    void nextDayNumberForDate() throws Exception {
        assertEquals(1, DokRepository.nextDayNumberForDate(DAY, db, false));
        dokOn("2024-05-10", 1, 2, OLD);
        dokOn("2024-05-10", 1, 5, OLD);
        assertEquals(6, DokRepository.nextDayNumberForDate(DAY, db, true));
    }

    @Test
    void nextDayNumberForDok() throws Exception {
        int id = dokOn("2024-05-10", 1, 2, OLD);
        dokOn("2024-05-10", 1, 4, OLD);
        assertEquals(5, DokRepository.nextDayNumberForDok(id, db, false));
        assertEquals(1, DokRepository.nextDayNumberForDok(999, db, false));
    }

    @Test
    void setDokUserLeavesZmiana() throws Exception {
        int id = dokOn("2024-05-10", 1, 1, OLD);
        DokRepository.setDokUser(id, 7, db, true);
        assertEquals(7, row(id).getInt("UzId"));
        assertFalse(stamped(id));
    }

    @Test
    void setDokNumberLeavesZmiana() throws Exception {
        int id = dokOn("2024-05-10", 1, 1, OLD);
        DokRepository.setDokNumber(id, db, "FV/9", true);
        assertEquals("FV/9", row(id).getString("NrDok"));
        assertFalse(stamped(id));
    }

    @Test
    void setDokDataDodStampsZmiana() throws Exception {
        int id = dokOn("2024-05-10", 1, 1, OLD);
        DokRepository.setDokDataDod(id, DAY.toDate(), db, true);
        assertEquals(DAY.toDate().getTime(), row(id).getDate("DataDod").getTime());
        assertTrue(stamped(id));
    }

    @Test
    void touchDokChangeStampsZmiana() throws Exception {
        int id = dokOn("2024-05-10", 1, 1, OLD);
        DokRepository.touchDokChange(id, db, true);
        assertTrue(stamped(id));
    }

    @Test
    void loadDokByIdAndTypeById() throws Exception {
        int id = dokOn("2024-05-10", 21, 3, OLD);
        assertEquals(3, DokRepository.loadDokById(id, db, true).getInt("KolejnyWDniu"));
        assertNull(DokRepository.loadDokById(999, db, false));
        DbRecord type = DokRepository.loadDokTypeById(id, db, true);
        assertEquals(21, type.getInt("typdok"));
        assertFalse(type.has("KolejnyWDniu"));
    }

    @Test
    void isSaleDokForTypes70And54() throws Exception {
        int sale = dokOn("2024-05-10", 70, 1, OLD);
        int sale54 = dokOn("2024-05-10", 54, 1, OLD);
        int other = dokOn("2024-05-10", 20, 1, OLD);
        assertTrue(DokRepository.isSaleDok(sale, db, false));
        assertTrue(DokRepository.isSaleDok(sale54, db, false));
        assertFalse(DokRepository.isSaleDok(other, db, false));
        assertFalse(DokRepository.isSaleDok(999, db, true));
    }

    @Test
    void getDokDateGivesZmiana() throws Exception {
        int id = dokOn("2024-05-10", 1, 1, "'2024-06-01 12:30:00'");
        assertEquals(date("2024-06-01 12:30:00"), DokRepository.getDokDate(db, id, true));
        assertNull(DokRepository.getDokDate(db, 999, false));
    }

    @Test
    void queryDokIdsByTypeAfterIdForUser() throws Exception {
        int a = dok("TypDok, UzId", "5, 1");
        int b = dok("TypDok, UzId", "5, 2");
        int c = dok("TypDok, UzId", "5, 1");
        dok("TypDok, UzId", "6, 1");
        List<Integer> all = new ArrayList<>();
        DbResultSet rows = DokRepository.queryDokIdsByType(5, null, null, db, true);
        while (rows.next()) {
            all.add(rows.current().getInt("dokid"));
        }
        assertEquals(List.of(a, b, c), all);
        rows = DokRepository.queryDokIdsByType(5, 1, a, db, false);
        assertTrue(rows.next());
        assertEquals(c, rows.current().getInt("dokid"));
        assertFalse(rows.next());
    }

    @Test
    void queryDokChangedSinceByTypes() throws Exception {
        DateValue since = date("2024-05-01 00:00:00");
        int t2 = dok("TypDok, MagId, Data, Zmiana", "2, 1, '2024-01-01', '2024-05-02'");
        int t3 = dok("TypDok, MagId, Data, Zmiana", "3, 1, '2024-05-01', '2024-05-02'");
        dok("TypDok, MagId, Data, Zmiana", "3, 2, '2024-05-01', '2024-05-02'");
        dok("TypDok, MagId, Data, Zmiana", "2, 1, '2024-05-01', '2024-04-30'");
        dok("TypDok, MagId, Data, Zmiana", "4, 1, '2024-05-01', '2024-05-02'");
        assertEquals(List.of(t2, t3), ids(DokRepository.queryDokChangedSinceByTypes(db, 1, new int[] {2, 3}, since, null, true)));
        assertEquals(4, ids(DokRepository.queryDokChangedSinceByTypes(db, 0, new int[] {}, since, null, false)).size(), "no type filter");
    }

    @Test
    void changedSinceByTypesCutsOffByDataForTheNamedTypes() throws Exception {
        DateValue since = date("2024-05-01 00:00:00");
        DateValue start = date("2024-03-01 00:00:00");
        int early = dok("TypDok, MagId, Data, Zmiana", "16, 1, '2024-01-01', '2024-05-02'");
        int late = dok("TypDok, MagId, Data, Zmiana", "16, 1, '2024-04-01', '2024-05-02'");
        int early2 = dok("TypDok, MagId, Data, Zmiana", "2, 1, '2024-01-01', '2024-05-02'");
        assertEquals(List.of(late), ids(DokRepository.queryDokChangedSinceByTypes(db, 0, new int[] {16}, since, start, false)));
        assertEquals(List.of(early, late), ids(DokRepository.queryDokChangedSinceByTypes(db, 0, new int[] {16}, start, since, false)));
        assertEquals(List.of(), ids(DokRepository.queryDokChangedSinceByTypes(db, 0, new int[] {2, 3, 6}, since, start, false)));
        assertEquals(List.of(early2), ids(DokRepository.queryDokChangedSinceByTypes(db, 0, new int[] {2, 3}, since, start, false)));
    }

    @Test
    void changedSinceByTypesWithType9() throws Exception {
        DateValue since = date("2024-05-01 00:00:00");
        int two = dok("TypDok, MagId, Zmiana", "9, 1, '2024-05-02'");
        int closed = dok("TypDok, MagId, Zmiana", "9, 1, '2024-05-02'");
        int plain = dok("TypDok, MagId, Zmiana", "9, 1, '2024-05-02'");
        dok("TypDok, MagId, Zmiana", "9, 2, '2024-05-02'");
        dok("TypDok, MagId, Zmiana", "2, 1, '2024-05-02'");
        sql("INSERT INTO TekstDok VALUES(" + two + ", 1, 'a'), (" + two + ", 2, 'b'), (" + closed + ", 119, '0'), (" + plain + ", 119, '1')");
        List<Integer> found = ids(DokRepository.queryDokChangedSinceByTypes(db, 1, new int[] {2, 9}, since, null, false));
        found.sort(null);
        assertEquals(List.of(two, two, plain), found);
    }

    @Test
    void queryDokChangedSinceByFilter() throws Exception {
        DateValue since = date("2024-05-01 00:00:00");
        sql("INSERT INTO Sklep VALUES(10, 1, 1, 2), (20, 2, 2, 1)");
        int shop1 = dok("TypDok, MagId, Data, Zmiana", "6, 1, '2024-01-01', '2024-05-02'");
        int shop1Mag2 = dok("TypDok, MagId, Data, Zmiana", "6, 2, '2024-04-01', '2024-05-02'");
        int shop2 = dok("TypDok, MagId, Data, Zmiana", "6, 1, '2024-04-01', '2024-05-02'");
        int old = dok("TypDok, MagId, Data, Zmiana", "6, 1, '2024-04-01', '2024-04-02'");
        int type7 = dok("TypDok, MagId, Data, Zmiana", "7, 1, '2024-04-01', '2024-05-02'");
        sql("INSERT INTO DokKontr VALUES(" + shop1 + ", 10), (" + shop1Mag2 + ", 10), (" + shop2 + ", 20), (" + old + ", 10), (" + type7 + ", 10)");
        assertEquals(List.of(shop1, shop1Mag2), ids(DokRepository.queryDokChangedSinceByFilter(db, 1, new int[] {6}, since, null, null, false)));
        assertEquals(List.of(shop1), ids(DokRepository.queryDokChangedSinceByFilter(db, 1, new int[] {6}, since, null, RoleFilter.ONLY, false)));
        assertEquals(List.of(shop1Mag2), ids(DokRepository.queryDokChangedSinceByFilter(db, 1, new int[] {6}, since, null, RoleFilter.DIFFERENT, false)));
        assertEquals(List.of(shop1Mag2), ids(DokRepository.queryDokChangedSinceByFilter(db, 1, new int[] {6}, since, date("2024-03-01 00:00:00"), null, false)));
        assertEquals(List.of(), ids(DokRepository.queryDokChangedSinceByFilter(db, 1, new int[] {6, 7}, since, null, null, true)));
    }

    private void register() throws Exception {
        sql("INSERT INTO Kasa VALUES(1, 3, 2, 'S1', 1), (2, 4, 2, 'S2', 0)", "INSERT INTO Uzytkownik VALUES(7)",
            "INSERT INTO Licznik VALUES(20, 2, 10, 6, 'PA/{countermag}/{number}/{place}/{date:yyyyMMdd}'), (52, 2, 0, 0, 'R/{counter}')");
        dokOn("2024-05-10", 1, 4, OLD);
    }

    @Test
    void buildDokWithItemsCreatesThenFindsTheDayDocument() throws Exception {
        register();
        DbRecord created = DokRepository.buildDokWithItems(1, DAY, db, "DokId", true, null);
        int id = created.getInt("DokId");
        assertEquals("PA/7/3/S1/20240510", created.getString("NrDok"));
        assertEquals(List.of(20, 5, 7, 2, 1), List.of(created.getInt("TypDok"), created.getInt("KolejnyWDniu"), created.getInt("UzId"), created.getInt("MagId"), created.getInt("Aktywny")));
        assertEquals(0, ((DataList) created.getValue("towary")).size());
        assertEquals(1, SqlParams.queryOne(db, "SELECT KasaId FROM DokKasa WHERE DokId = " + id, null, null, false).getInt("KasaId"));
        sql("INSERT INTO PozDok(DokId, Kolejnosc, TowId) VALUES(" + id + ", 2, 5), (" + id + ", 1, 4)");
        DbRecord found = DokRepository.buildDokWithItems(1, DAY, db, "DokId", true, null);
        assertEquals(id, found.getInt("DokId"));
        assertFalse(found.has("KasaId"), "only the document's own columns");
        DataList items = (DataList) found.getValue("towary");
        assertEquals(List.of(1, 2), List.of(((DbRecord) items.get(0)).getInt("Kolejnosc"), ((DbRecord) items.get(1)).getInt("Kolejnosc")));
    }

    @Test
    void buildDokWithItemsErrors() throws Exception {
        register();
        assertThrows(ServiceException.class, () -> DokRepository.buildDokWithItems(2, DAY, db, "DokId", true, null), "inactive register");
        DokRepository.buildDokWithItems(1, DAY, db, "DokId", true, null);
        int second = dokOn("2024-05-10", 20, 9, OLD);
        sql("INSERT INTO DokKasa VALUES(" + second + ", 1)");
        assertDoesNotThrow(() -> DokRepository.buildDokWithItems(1, DAY, db, "DokId", true, null), "an inactive one does not count");
        sql("UPDATE Dok SET Aktywny = 1");
        ServiceException e = assertThrows(ServiceException.class, () -> DokRepository.buildDokWithItems(1, DAY, db, "DokId", true, null));
        assertTrue(e.getMessage().contains("10.05.2024"));
    }

    @Test
    void buildDokWithDayData() throws Exception {
        register();
        int id = DokRepository.buildDokWithDayData(1, DAY, false, db, "DokId", true, null).getInt("DokId");
        assertEquals("R/1", row(id).getString("NrDok"));
        sql("INSERT INTO TekstDok VALUES(" + id + ", 63, 'late'), (" + id + ", 40, 'early'), (" + id + ", 39, 'x'), (" + id + ", 64, 'y')",
            "INSERT INTO DokWaluta VALUES(" + id + ", 'USD', 4), (" + id + ", 'EUR', 4.3)",
            "INSERT INTO PozDok(DokId, Kolejnosc, Stawka, Netto, Podatek) VALUES(" + id + ", 1, 23, 10, 2.3), (" + id + ", 2, 23, 20, 4.6), (" + id + ", 3, 8, 5, 0.4)");
        DbRecord r = DokRepository.buildDokWithDayData(1, DAY, true, db, "DokId", true, null);
        assertEquals(id, r.getInt("DokId"));
        DataList baskets = (DataList) r.getValue("koszyki");
        assertEquals(2, baskets.size());
        assertEquals(List.of(0, 23), List.of(((DbRecord) baskets.get(0)).getInt("godzina"), ((DbRecord) baskets.get(1)).getInt("godzina")));
        assertEquals("late", ((DbRecord) baskets.get(1)).getString("tekst"));
        DataList rates = (DataList) r.getValue("stawkiVat");
        assertEquals(2, rates.size());
        assertEquals(0, new BigDecimal("30").compareTo(((DbRecord) rates.get(1)).getDecimal("Netto").value()));
        assertEquals("EUR", ((DbRecord) ((DataList) r.getValue("waluty")).get(0)).getString("Waluta"));
        assertEquals(0, ((DataList) DokRepository.buildDokWithDayData(1, DAY, false, db, "DokId", true, null).getValue("stawkiVat")).size());
        assertThrows(ReportException.class, () -> DokRepository.buildDokWithDayData(9, DAY, false, db, "DokId", true, null));
    }

    @Test
    void loadVatRatesGivesUnassignedAssortments() throws Exception {
        int id = dokOn("2024-05-10", 20, 1, OLD);
        sql("INSERT INTO Asort VALUES(1, 'A'), (2, 'B'), (3, 'C')", "INSERT INTO Towar(TowId, AsId) VALUES(11, 1), (12, 2), (13, 2), (14, 3)",
            "INSERT INTO PozDok(DokId, Kolejnosc, TowId) VALUES(" + id + ", 1, 11), (" + id + ", 2, 12), (" + id + ", 3, 13)",
            "INSERT INTO Przydzial VALUES(1, 1), (2, 2)");
        assertEquals(0, ((DataList) DokRepository.loadVatRates(db, 1, id, false)).size(), "assignment not in force");
        sql("INSERT INTO Konfig VALUES('Par', 'pcmparDrukFiskPrzydzialAsortymentow', '1')");
        DataList names = (DataList) DokRepository.loadVatRates(db, 1, id, false);
        assertEquals(1, names.size());
        assertEquals("B", ((DbRecord) names.get(0)).getString("Nazwa"));
    }
}
