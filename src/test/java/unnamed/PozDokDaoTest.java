/*
 * Checks PozDokDao's reads and writes of document positions against a fresh in-memory H2 database,
 * seeded with product 7 (code K7) and document 1 of type 20 before each test. Positions are built
 * as DataRecords and written with insertPosition or createAndSavePosition. They are then read back
 * through the finder methods to check stored scales, defaults, ordering, joined text and the rows
 * an update or delete touches. Passing true to listPositionsByDokId releases the connection, which
 * one test checks by seeing it closed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PozDokDaoTest {
    /**
     * Names each test's database; with DB_CLOSE_DELAY=-1 a reused name would still hold an earlier
     * test's rows.
     */
    private static int databases;
    private DbConnection db;

    @BeforeEach
    void openDatabase() throws Exception {
        db = new DbConnection("jdbc:h2:mem:pozdok" + (databases++) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        // Product 7 supplies the code K7 that findPosition returns, and document 1's type 20 is
        // what findPositionsByDokIdAndTypDok filters on.
        sql("INSERT INTO Towar(TowId, Kod) VALUES (7, 'K7')");
        sql("INSERT INTO Dok(DokId, TypDok) VALUES (1, 20)");
    }

    private void sql(String statement) throws Exception {
        // Only the Statement is closed here; the connection stays with db.
        Connection connection = db.open();
        try (Statement s = connection.createStatement()) {
            s.execute(statement);
        }
    }

    private static DataRecord position(int dokId, int kolejnosc, int towId) {
        DataRecord record = new DataRecord();
        record.put("DokId", dokId);
        record.put("Kolejnosc", kolejnosc);
        record.put("TowId", towId);
        record.put("IloscPlus", Decimals.valueOf(3));
        // Three decimals, so the read-back shows scale 4 as 2.5050.
        record.put("CenaPoRab", new Decimal(new BigDecimal("2.505")));
        return record;
    }

    /**
     * Drains the result set, collecting each current record.
     */
    private List<DbRecord> rows(DbResultSet rs) {
        List<DbRecord> rows = new ArrayList<>();
        while (rs.next()) {
            rows.add(rs.current());
        }
        return rows;
    }

    @Test
    void insertPositionUsesTheShortInsertWithoutTheOptionalThree() throws Exception {
        // Returns 1 here, and -1 below when DokId or Kolejnosc is missing.
        assertEquals(1, PozDokDao.insertPosition(position(1, 1, 7), db, null, false, null));
        DbRecord row = PozDokDao.findPosition(1, 1, db, false);
        assertEquals(new BigDecimal("2.5050"), row.getDecimal("CenaPoRab").value());
        // The product code K7 arrives with the position, taken from product 7.
        assertEquals("K7", row.getString("kod"));
        // Netto and StawkaDod stay null when the short insert is used.
        assertNull(row.getValue("Netto"));
        assertNull(row.getValue("StawkaDod"));
    }

    @Test
    void insertPositionUsesTheLongInsertWithStawkaDodNettoAndPodatek() throws Exception {
        DataRecord record = position(1, 2, 7);
        // Giving StawkaDod, Netto and Podatek switches to the long insert.
        record.put("StawkaDod", 3);
        record.put("Netto", Decimals.valueOf(10));
        record.put("Podatek", Decimals.valueOf(2));
        PozDokDao.insertPosition(record, db, null, false, null);
        DbRecord row = PozDokDao.findPosition(1, 2, db, false);
        // Labels are found in any case: stawkadod and NETTO read the same columns.
        assertEquals(3, row.getInt("stawkadod"));
        assertEquals(Decimals.valueOf(10), row.getDecimal("NETTO"));
        assertEquals(Decimals.valueOf(2), row.getDecimal("Podatek"));
    }

    @Test
    void insertPositionWithoutDokIdOrKolejnoscWritesNothing() throws Exception {
        DataRecord noKolejnosc = new DataRecord();
        noKolejnosc.put("DokId", 1);
        DataRecord noDokId = new DataRecord();
        noDokId.put("Kolejnosc", 1);
        // Both give -1 and write nothing, so document 1's max Kolejnosc is still 0, the value for
        // no rows.
        assertEquals(-1, PozDokDao.insertPosition(noKolejnosc, db, null, false, null));
        assertEquals(-1, PozDokDao.insertPosition(noDokId, db, null, false, null));
        assertEquals(0, PozDokDao.findMaxKolejnosc(1, db, false));
    }

    @Test
    void mapPositionAndCreateAndSavePositionStoreTheDefaults() throws Exception {
        DataRecord record = position(1, 4, 7);
        // Fields absent from the record get defaults: NrPozycji 0, IloscMinus zero, StawkaDod and
        // Podatek null.
        PozDokDao.createAndSavePosition(record, db, null, false, null);
        DbRecord row = PozDokDao.findPosition(1, 4, db, false);
        assertEquals(7, row.getInt("TowId"));
        assertEquals(0, row.getInt("NrPozycji"));
        assertEquals(Decimals.ZERO, row.getDecimal("IloscMinus"));
        assertEquals(Decimals.valueOf(3), row.getDecimal("IloscPlus"));
        assertNull(row.getValue("StawkaDod"));
        assertNull(row.getValue("Podatek"));
    }

    @Test
    void updatePositionChangesOnlyThePresentFieldsOnEveryRowOfTheProduct() throws Exception {
        PozDokDao.insertPosition(position(1, 1, 7), db, null, false, null);
        PozDokDao.insertPosition(position(1, 2, 7), db, null, false, null);
        // Position 3 is for product 8, which an update by product 7 must not touch.
        PozDokDao.insertPosition(position(1, 3, 8), db, null, false, null);
        DataRecord change = new DataRecord();
        change.put("Stawka", 5);
        change.put("RabatProc", new Decimal(new BigDecimal("12.345")));
        // Updates every position of document 1 with product 7, writing only the fields present in
        // change.
        PozDokDao.updatePosition(1, 7, change, db, true, null);
        for (DbRecord row : rows(PozDokDao.findPositionByDokIdAndTowId(1, 7, db, false))) {
            assertEquals(5, row.getInt("Stawka"));
            // 12.345 reads back as 12.3500, so the rate is rounded to two places (12.35), while
            // CenaPoRab kept 2.505.
            assertEquals(new BigDecimal("12.3500"), row.getDecimal("RabatProc").value());
            // IloscPlus, absent from change, keeps its 3.
            assertEquals(Decimals.valueOf(3), row.getDecimal("IloscPlus"));
        }
        // Stawka of the untouched product-8 position is still 0.
        assertEquals(0, PozDokDao.findPosition(1, 3, db, false).getInt("Stawka"));
    }

    @Test
    void readersGivePositionsInOrder() throws Exception {
        // Inserted out of order (5, 2, 1); position 2 gets texts of kinds 5 and 6.
        PozDokDao.insertPosition(position(1, 5, 7), db, null, false, null);
        PozDokDao.insertPosition(position(1, 2, 7), db, null, false, null);
        PozDokDao.insertPosition(position(1, 1, 8), db, null, false, null);
        sql("INSERT INTO TekstPoz(DokId, Kolejnosc, Znaczenie, Tekst) VALUES (1, 2, 5, 'link'), (1, 2, 6, 'other')");

        List<DbRecord> all = rows(PozDokDao.findPositionsByDokId(1, db, false));
        // Positions come back sorted by kolejnosc.
        assertEquals(List.of(1, 2, 5), List.of(all.get(0).getInt("kolejnosc"), all.get(1).getInt("kolejnosc"), all.get(2).getInt("kolejnosc")));
        List<DbRecord> withText = rows(PozDokDao.findPositionsWithTekstByDokId(1, db, false));
        // Only the kind-5 text is joined, as tekstPozPowiazaniePozycji; position 1 has none and
        // reads null.
        assertEquals("link", withText.get(1).getString("tekstPozPowiazaniePozycji"));
        assertNull(withText.get(0).getValue("tekstPozPowiazaniePozycji"));
        assertEquals(3, rows(PozDokDao.listPositionsByDokId(1, db, false)).size());
        // The connection taken before the call is closed after it when true is passed.
        Connection open = db.open();
        assertEquals(3, rows(PozDokDao.listPositionsByDokId(1, db, true)).size());
        assertTrue(open.isClosed(), "released when asked");
        assertEquals(2, rows(PozDokDao.findPositionByDokIdAndTowId(1, 7, db, false)).size());
        // Kolejnosc values come back as a set.
        assertEquals(Set.of(1, 2, 5), PozDokDao.findKolejnosciByDokId(1, db, true));
        assertEquals(5, PozDokDao.findMaxKolejnosc(1, db, false));
        // NrPozycji defaults to 0.
        assertEquals(0, PozDokDao.findNrPozycji(1, 5, db, false).getInt("NrPozycji"));
    }

    @Test
    void findPositionsByDokIdAndTypDokNeedsTheDocumentType() throws Exception {
        PozDokDao.insertPosition(position(1, 1, 7), db, null, false, null);
        // Document 1 has type 20, so type 21 gives an empty result.
        assertEquals(1, rows(PozDokDao.findPositionsByDokIdAndTypDok(1, 20, db, false)).size());
        assertFalse(PozDokDao.findPositionsByDokIdAndTypDok(1, 21, db, false).next());
    }

    @Test
    void deletePositionsByDokIdRemovesOnlyThatDocument() throws Exception {
        PozDokDao.insertPosition(position(1, 1, 7), db, null, false, null);
        // Document 2 has no Dok row, yet its position is stored and survives the delete.
        PozDokDao.insertPosition(position(2, 1, 7), db, null, false, null);
        PozDokDao.deletePositionsByDokId(1, db, true);
        // No positions are left for document 1, so the max reads 0.
        assertEquals(0, PozDokDao.findMaxKolejnosc(1, db, false));
        assertTrue(PozDokDao.findPosition(2, 1, db, false) != null);
    }
}
