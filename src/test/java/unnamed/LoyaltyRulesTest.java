/*
 * Exercises LoyaltyRules on its own in-memory H2 database per test, seeded with two customers and
 * assortment 4. The points tests check rows written to DokPunkty and ParPunkty. They also check
 * the balance kept as a number inside the semicolon-separated Kontrahent.Rezerwa1 text, which
 * parseFirstAmount and replaceEmptyAmounts read and rewrite. The rule tests store rule XML in
 * Konfig in chunks, load it back as DataRecords, build chunks from records and remap product and
 * assortment ids. Row ids travel as Key records converted through IDS, so expected keys compare by
 * record equality.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoyaltyRulesTest {
    /**
     * Used and then raised, so the databases are loyalty0, loyalty1 and so on. DB_CLOSE_DELAY=-1
     * keeps each one alive, so every test needs its own name.
     */
    private static int databases;
    private DbConnection db;

    /**
     * As a record, two Keys with the same id are equal, which lets assertions compare against new
     * Key(n).
     */
    record Key(int id) implements RowKey {
    }

    private static final RowKeyMap IDS = new RowKeyMap() {
        // Converts between plain ids and Key; toId casts, so it accepts only Key instances.
        public RowKey toKey(int id) { return new Key(id); }
        public int toId(RowKey key) { return ((Key) key).id(); }
    };

    @BeforeEach
    void openDatabase() throws Exception {
        db = new DbConnection("jdbc:h2:mem:loyalty" + (databases++) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
        // Customer 1's text holds the balance 10.5 as its first numeric token; customer 2 has an
        // empty text, which the tests below read as zero.
        sql("INSERT INTO Kontrahent(KontrId, Rezerwa1) VALUES (1, 'x;10.5;y'), (2, '')");
        sql("INSERT INTO Asort(AsId, Nazwa) VALUES (4, 'Napoje')");
    }

    private void sql(String statement) throws Exception {
        // Only the Statement is closed; the connection stays open for the calls under test.
        try (Statement s = db.open().createStatement()) {
            s.execute(statement);
        }
    }

    private List<DbRecord> rows(String query) {
        DbResultSet rs = SqlParams.query(db, query, null, null, false);
        List<DbRecord> rows = new ArrayList<>();
        while (rs.next()) {
            rows.add(rs.current());
        }
        return rows;
    }

    private static DataRecord record(Object... namesAndValues) {
        DataRecord record = new DataRecord();
        // Takes alternating names and values; an odd count runs past the array end.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    private static DataList list(DataRecord... items) {
        DataList list = new DataList(DataListType.STRUCT);
        for (DataRecord item : items) {
            list.add(item);
        }
        return list;
    }

    private static BigDecimal n(String text) {
        return new BigDecimal(text);
    }

    /** Stores the XML as Konfig rows of 30 characters, so that a rule spans more than ten. */
    private void store(String group, int rule, String xml) throws Exception {
        // A 70-character XML gives rows Rule_N_0 to Rule_N_2, the last holding 10 characters, with
        // single quotes doubled for the SQL literal. Past 300 characters the names reach
        // Rule_N_10, which sorts before Rule_N_2 as text, so correct loads show that chunks are
        // joined by number.
        for (int k = 0; k * 30 < xml.length(); k++) {
            String chunk = xml.substring(k * 30, Math.min(xml.length(), k * 30 + 30)).replace("'", "''");
            sql("INSERT INTO Konfig VALUES ('" + group + "', 'Rule_" + rule + "_" + k + "', '" + chunk + "')");
        }
    }

    private static DataRecord pointsDetails() {
        // The two details total 3.5; the second has no RuleId and is booked under Typ -1.
        return record("PointsDetails", list(record("PointsNumber", n("2.5"), "RuleId", new Key(7)), record("PointsNumber", n("1"))));
    }

    @Test
    void applyRulePointsBooksEachDetailAndAddsTheTotalToTheBalance() throws Exception {
        // Arguments in order: customer Key 1, document Key 40, ParId 5 and the details.
        Decimal total = LoyaltyRules.applyRulePoints(db, new Key(1), new Key(40), 5, pointsDetails(), IDS, true);
        assertEquals(Decimals.valueOf(n("3.5")), total);
        // Sorted by Typ descending, so the detail for rule 7 comes first and the one without a
        // rule, Typ -1, comes second.
        List<DbRecord> dok = rows("select * from DokPunkty order by Typ desc");
        assertEquals(List.of(40, 40), List.of(dok.get(0).getInt("DokId"), dok.get(1).getInt("DokId")));
        assertEquals(List.of(7, -1), List.of(dok.get(0).getInt("Typ"), dok.get(1).getInt("Typ")));
        // Kwota is stored with four decimals.
        assertEquals(n("2.5000"), dok.get(0).getDecimal("Kwota").value());
        assertTrue(dok.get(0).getValue("Kiedy") != null);
        List<DbRecord> par = rows("select * from ParPunkty order by Typ desc");
        // ParPunkty gets one row per detail under ParId 5, again with Typ 7 and -1.
        assertEquals(List.of(5, 7, 5, -1), List.of(par.get(0).getInt("ParId"), par.get(0).getInt("Typ"), par.get(1).getInt("ParId"), par.get(1).getInt("Typ")));
        DbRecord customer = rows("select * from Kontrahent where KontrId = 1").get(0);
        // The balance 10.5 plus 3.5 gives 14, written back with four decimals in the token's
        // place, and Zmiana is set.
        assertEquals("x;14.0000;y", customer.getString("Rezerwa1"));
        assertTrue(customer.getValue("Zmiana") != null);
        // Customer 3 has no Rezerwa1 at all, so the text becomes just the new balance 0 + 3.5.
        sql("INSERT INTO Kontrahent(KontrId) VALUES (3)");
        LoyaltyRules.applyRulePoints(db, new Key(3), new Key(41), 5, pointsDetails(), IDS, true);
        assertEquals("3.5000", rows("select Rezerwa1 from Kontrahent where KontrId = 3").get(0).getString("Rezerwa1"));
    }

    @Test
    void applyRulePointsSkipsParPunktyForIdMinusOneAndLeavesAMissingCustomer() throws Exception {
        // ParId -1 writes no ParPunkty rows and customer 99 does not exist. Yet both DokPunkty
        // rows are written, the total is still 3.5, and no customer row gets a Zmiana.
        assertEquals(Decimals.valueOf(n("3.5")), LoyaltyRules.applyRulePoints(db, new Key(99), new Key(40), -1, pointsDetails(), IDS, false));
        assertEquals(2, rows("select * from DokPunkty").size());
        assertEquals(0, rows("select * from ParPunkty").size());
        assertEquals(0, rows("select * from Kontrahent where Zmiana is not null").size());
    }

    @Test
    void adjustReserveMovesTheBalanceAndGivesZeroForAnUnknownCustomer() throws Exception {
        // Customer 2's empty text counts as 0, so -4 gives a balance of -4, stored as -4.0000 and
        // returned.
        assertEquals(Decimals.valueOf(n("-4")), LoyaltyRules.adjustReserve(db, 2, Decimals.valueOf("-4"), false));
        assertEquals("-4.0000", rows("select Rezerwa1 from Kontrahent where KontrId = 2").get(0).getString("Rezerwa1"));
        // A customer that does not exist gives ZERO.
        assertEquals(Decimals.ZERO, LoyaltyRules.adjustReserve(db, 99, Decimals.valueOf("5"), true));
    }

    @Test
    void parseFirstAmountReadsTheFirstNumericToken() {
        // 'a' and the empty token are skipped, so 12.5 is the first that parses; with no numeric
        // token, or no text at all, the result is ZERO.
        assertEquals(Decimals.valueOf(n("12.5")), LoyaltyRules.parseFirstAmount("a;;12.5;7"));
        assertEquals(Decimals.ZERO, LoyaltyRules.parseFirstAmount("a;b"));
        assertEquals(Decimals.ZERO, LoyaltyRules.parseFirstAmount(""));
    }

    @Test
    void replaceEmptyAmountsFillsTheFirstEmptyOrNumericSlotOrAppends() {
        Decimal amount = Decimals.valueOf("12.5");
        // The empty first slot takes the amount. In 'a;3;7' the first numeric slot 3 is replaced,
        // 'a;;' becomes 'a;12.5000', and an empty text becomes the amount alone. In each case the
        // amount has four decimals.
        assertEquals("12.5000;x", LoyaltyRules.replaceEmptyAmounts(";x", amount));
        assertEquals("a;12.5000;7", LoyaltyRules.replaceEmptyAmounts("a;3;7", amount));
        assertEquals("a;12.5000", LoyaltyRules.replaceEmptyAmounts("a;;", amount));
        assertEquals("12.5000", LoyaltyRules.replaceEmptyAmounts("", amount));
    }

    @Test
    void loadRulesReadsTheThreeKindsFromChunkedXmlAndLeavesOutAMalformedRule() throws Exception {
        // Rule 10 uses the lower-case code name productmix2points and gives its dates in two
        // forms, 20240301 and 31.03.2024. Its items are Item_0, Item_1 and Item_3, with no Item_2.
        store("LPS_RulesConfiguration", 10, "<RuleDefinition><RuleCodeName>productmix2points</RuleCodeName><RuleName>Mix</RuleName>"
                + "<RuleId>4</RuleId><IsStartDateDefined>1</IsStartDateDefined><StartDate>20240301</StartDate><IsStopDateDefined>1</IsStopDateDefined>"
                + "<StopDate>31.03.2024</StopDate><PointsForMix>15</PointsForMix><Item_0><Item><Id>7</Id><Quant>2</Quant><Name>Kawa</Name></Item></Item_0>"
                + "<Item_1><Item><Id>8</Id><Quant>1</Quant><Price>3.50</Price></Item></Item_1><Item_3><Item><Id>9</Id><Quant>1</Quant></Item></Item_3></RuleDefinition>");
        // Rule 2 is a linear rule with a minimum, no maximum, rounding method 1, an offset of 5
        // and excluded assortments 4 and 9.
        store("LPS_RulesConfiguration", 2, "<RuleDefinition><RuleCodeName>LinearValue2Points</RuleCodeName><RuleName>Za zakupy</RuleName><RuleId>3</RuleId>"
                + "<IsMinValueDefined>1</IsMinValueDefined><MinReceiptValue>20.00</MinReceiptValue><IsMaxValueDefined>0</IsMaxValueDefined>"
                + "<PlnForPoint>10.00</PlnForPoint><RoundupMethod>1</RoundupMethod><IsPackageValueExcluded>1</IsPackageValueExcluded>"
                + "<IsProgressiveCalculation>1</IsProgressiveCalculation><ConstNumPts>5</ConstNumPts><ExcludedAsort>4,9</ExcludedAsort></RuleDefinition>");
        // Rule 11 has only a code name and an id; it is the malformed rule left out of the result.
        store("LPS_RulesConfiguration", 11, "<RuleDefinition><RuleCodeName>LinearValue2Points</RuleCodeName><RuleId>6</RuleId></RuleDefinition>");
        // Stored in the _Del group, though its Active element says true.
        store("LPS_RulesConfiguration_Del", 1, "<RuleDefinition><RuleCodeName>ProductGroup2Points</RuleCodeName><RuleName>Grupa</RuleName>"
                + "<RuleId>5</RuleId><Active>true</Active><IsStartDateDefined>0</IsStartDateDefined><IsStopDateDefined>0</IsStopDateDefined>"
                + "<PointsForMix>2</PointsForMix><Item_0><Item><Id>11</Id><Quant>1</Quant></Item></Item_0></RuleDefinition>");

        // Two of the three active rules load, in numeric order of N: rule 2 comes before rule 10,
        // which text order would reverse.
        DataRecord[] active = LoyaltyRules.loadRules(db, IDS);
        assertEquals(2, active.length);
        DataRecord linear = active[0];
        // LinearValue2Points loads as ProportionalValue, IsActive is 1 and RoundupMethod 1 becomes
        // RoundingMode 2.
        assertEquals(List.of("ProportionalValue", "Za zakupy", new Key(3), 1, 2, true), List.of(linear.getString("RuleType"), linear.getString("RuleName"), linear.getValue("RuleId"), linear.getInt("IsActive"), linear.getInt("RoundingMode"), linear.getBoolean("IsPackageValueExcluded")));
        // ConstNumPts 5 becomes PointsOffset, and Points comes out as 1 with no element for it in
        // the XML.
        assertEquals(List.of(n("20.00"), n("10.00"), n("1"), n("5")), List.of(linear.getValue("MinimalValue"), linear.getValue("ValueForPoint"), linear.getValue("Points"), linear.getValue("PointsOffset")));
        // IsMaxValueDefined 0 leaves MaximalValue out altogether.
        assertFalse(linear.has("MaximalValue"));
        DataList excluded = linear.getList("ExcludedAsort");
        // The list 4,9 becomes two entries whose names come from Asort, so 4 is Napoje and 9, with
        // no Asort row, has an empty name.
        assertEquals(List.of(new Key(4), "Napoje", new Key(9), ""), List.of(((DataRecord) excluded.get(0)).getValue("Param1"), ((DataRecord) excluded.get(0)).getString("AsortNazwa"), ((DataRecord) excluded.get(1)).getValue("Param1"), ((DataRecord) excluded.get(1)).getString("AsortNazwa")));

        DataRecord mix = active[1];
        assertEquals(List.of("ProductMix", new Key(4), n("15")), List.of(mix.getString("RuleType"), mix.getValue("RuleId"), mix.getValue("PointsNumber")));
        // Both date forms are read: 20240301 as March 1 and 31.03.2024 as March 31.
        assertEquals(List.of(DateUtil.of(2024, 3, 1).toDate(), DateUtil.of(2024, 3, 31).toDate()), List.of(mix.getDate("StartDate"), mix.getDate("EndDate")));
        DataList items = mix.getList("ProductMix");
        // Item_3 comes after the gap at Item_2 and is not loaded, so only two items remain.
        assertEquals(2, items.size());
        DataRecord second = (DataRecord) items.get(1);
        assertEquals(List.of(new Key(8), n("1"), n("3.50")), List.of(second.getValue("ProductId"), second.getValue("Quantity"), second.getValue("SellPrice")));
        assertEquals("Kawa", ((DataRecord) items.get(0)).getString("Name"));

        DataRecord[] deleted = LoyaltyRules.loadRules(db, IDS, false);
        assertEquals(1, deleted.length);
        // The rule from the _Del group loads with IsActive 0 even though its XML says Active true.
        assertEquals(List.of("ProductGroup", 0, new Key(11)), List.of(deleted[0].getString("RuleType"), deleted[0].getInt("IsActive"), ((DataRecord) deleted[0].getList("ProductGroup").get(0)).getValue("ProductId")));
    }

    @Test
    void loadRulesFailsOnARowNameNotOfTheFormRuleNK() throws Exception {
        store("LPS_RulesConfiguration", 1, "<RuleDefinition/>");
        // A row named Counter in the rules group breaks the Rule_N_K pattern, so loading fails
        // with the fixed message checked below.
        sql("INSERT INTO Konfig VALUES ('LPS_RulesConfiguration', 'Counter', '<x/>')");
        Exception e = assertThrows(Exception.class, () -> LoyaltyRules.loadRules(db, IDS));
        assertEquals("B\u0142\u0105d podczas odczytu regu\u0142 punktowych", e.getMessage());
    }

    private static DataRecord linearRule() {
        // The name repeated 70 times is 560 characters, so the XML spans at least three
        // 255-character chunks.
        return record("RuleType", "ProportionalValue", "RuleName", "Liniowa ".repeat(70), "RuleId", new Key(3), "IsActive", 1,
                "MinimalValue", n("20"), "ValueForPoint", n("10"), "Points", n("2"), "RoundingMode", 0, "IsPackageValueExcluded", false,
                "CreateDate", "2024-01-02", "ExcludedAsort", list(record("Param1", new Key(4), "AsortNazwa", "Napoje")));
    }

    private static DataRecord productRule(String type, String listName, int active) {
        // The active flag picks the Konfig group; the second item carries SellPrice 0.
        return record("RuleType", type, "RuleName", type, "RuleId", new Key(5), "IsActive", active, "PointsNumber", n("3"),
                "StartDate", DateUtil.of(2024, 5, 1).toDate(), listName, list(
                        record("ProductId", new Key(7), "Quantity", n("2"), "Name", "Kawa", "SellPrice", n("4.5")),
                        record("ProductId", new Key(8), "Quantity", n("1"), "Name", "Herbata", "SellPrice", n("0"))));
    }

    @Test
    void buildRuleRecordsSplitsTheXmlIntoChunksInTheGroupOfIsActive() throws Exception {
        ArrayList records = LoyaltyRules.buildRuleRecords(linearRule(), 3, IDS);
        // Every chunk but the last is exactly 255 characters and the last is at most 255. Rows are
        // named Rule_3_0, Rule_3_1 and so on in LPS_RulesConfiguration, as IsActive is 1.
        assertTrue(records.size() >= 3);
        for (int i = 0; i < records.size(); i++) {
            ConfigRecord row = (ConfigRecord) records.get(i);
            assertEquals(List.of("LPS_RulesConfiguration", "Rule_3_" + i), List.of(row.group, row.getName()));
            assertTrue(i < records.size() - 1 ? row.getValue().length() == 255 : row.getValue().length() <= 255);
        }
        // IsActive 0 sends the rule to LPS_RulesConfiguration_Del.
        ConfigRecord deleted = (ConfigRecord) LoyaltyRules.buildRuleRecords(productRule("ProductMix", "ProductMix", 0), 4, IDS).get(0);
        assertEquals(List.of("LPS_RulesConfiguration_Del", "Rule_4_0"), List.of(deleted.group, deleted.getName()));

        ConfigRecord counter = LoyaltyRules.buildCounterRecord(12);
        // The counter is a separate row holding the rule count in its own small XML.
        assertEquals(List.of("LPS_RulesCount", "Counter", "<SysLoyalCounter><RuleCount>12</RuleCount></SysLoyalCounter>"), List.of(counter.group, counter.getName(), counter.getValue()));
    }

    @Test
    void aRuleOfEachKindBuiltStoredAndLoadedComesBackWithTheSameFields() throws Exception {
        DataRecord[] rules = { linearRule(), productRule("ProductMix", "ProductMix", 0), productRule("ProductGroup", "ProductGroup", 1) };
        for (int i = 0; i < rules.length; i++) {
            // Each rule is stored under number i + 1, so the linear rule is 1, the mix 2 and the
            // group 3.
            for (Object o : LoyaltyRules.buildRuleRecords(rules[i], i + 1, IDS)) {
                ConfigRecord row = (ConfigRecord) o;
                SqlParams.execute(db, "INSERT INTO Konfig VALUES (:g, :n, :v)", new ArrayList(List.of(SqlParams.param("g", row.group), SqlParams.param("n", row.getName()), SqlParams.param("v", row.getValue()))), "", false);
            }
        }
        // The active group holds rules 1 and 3 in that order; the inactive mix is loaded from the
        // _Del group.
        DataRecord[] active = LoyaltyRules.loadRules(db, IDS, true);
        assertSameFields(rules[0], active[0]);
        assertSameFields(rules[2], active[1]);
        assertSameFields(rules[1], LoyaltyRules.loadRules(db, IDS, false)[0]);
    }

    private static void assertSameFields(DbRecord expected, DbRecord actual) {
        // Key sets must match exactly, so a field added or dropped by the round trip fails.
        assertEquals(expected.values.keySet(), actual.values.keySet());
        for (String name : expected.values.keySet()) {
            Object e = expected.getValue(name);
            // BigDecimals compare by value, so 20 and 20.00 count as equal.
            if (e instanceof BigDecimal) {
                assertEquals(0, ((BigDecimal) e).compareTo((BigDecimal) actual.getValue(name)), name);
            } else if (e instanceof DataList) {
                // Nested lists must have the same size and are compared item by item in order.
                DataList a = (DataList) actual.getValue(name);
                assertEquals(((DataList) e).size(), a.size(), name);
                for (int i = 0; i < a.size(); i++) {
                    assertSameFields((DbRecord) ((DataList) e).get(i), (DbRecord) a.get(i));
                }
            } else {
                // Everything else uses equals, which for Key means equal ids.
                assertEquals(e, actual.getValue(name), name);
            }
        }
    }

    @Test
    void remapProductsReplacesTheIdsThatTheMapKnows() {
        for (String type : List.of("ProductMix", "ProductGroup")) {
            DataRecord rule = productRule(type, type, 1);
            // The map gives -1 for ids it does not know, so 7 becomes 70 while 8 keeps its id. The
            // same rule instance is returned, changed in place.
            assertSame(rule, LoyaltyRules.remapProducts(rule, IDS, id -> id == 7 ? 70 : -1));
            assertEquals(List.of(new Key(70), new Key(8)), List.of(((DataRecord) rule.getList(type).get(0)).getValue("ProductId"), ((DataRecord) rule.getList(type).get(1)).getValue("ProductId")));
        }
    }

    @Test
    void remapExcludedAssortmentsMapsByIdThenByNameAndKeepsTheRest() {
        DataRecord rule = record("RuleType", "ProportionalValue", "ExcludedAsort", list(record("Param1", new Key(4), "AsortNazwa", "Napoje"),
                record("Param1", new Key(9), "AsortNazwa", "Slodycze"), record("Param1", new Key(12), "AsortNazwa", "Inne")));
        // By id only 4 is known, as 40; by name only Slodycze is known, as 90.
        AssortmentIdMap map = new AssortmentIdMap() {
            public int newId(int asortId) { return asortId == 4 ? 40 : -1; }
            public int newId(String asortName) { return asortName.equals("Slodycze") ? 90 : -1; }
        };
        DataList items = LoyaltyRules.remapExcludedAssortments(rule, IDS, map).getList("ExcludedAsort");
        // 4 maps by id; 9 is unknown by id and maps by its name to 90; 12 is unknown both ways and
        // stays.
        assertEquals(List.of(new Key(40), new Key(90), new Key(12)), List.of(((DataRecord) items.get(0)).getValue("Param1"), ((DataRecord) items.get(1)).getValue("Param1"), ((DataRecord) items.get(2)).getValue("Param1")));
    }
}
