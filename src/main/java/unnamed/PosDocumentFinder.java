/*
 * Looks up existing database documents that match records sent by point-of-sale devices, and marks
 * incoming rows as inserts or updates. Receipt and cash-document lookups work either on the local
 * Dok tables or on the per-shop SklepDok tables. Receipts are matched by an
 * "RT;posId;systemNumber;" text prefix, and cash documents by document id plus register number.
 * applyDocumentWithLink copies an incoming row and fills in DokId, IsDokUpdate and IsChangeIstw.
 * It tries a reference lookup first, then the row's own DocId, then a transaction UUID search.
 * searchDocuments builds a filtered list query, the clearing collectors chain reference lookups
 * keyed by the codes from docTypeCode, and the write-flag methods set and clear flag 110 for a POS
 * id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class PosDocumentFinder {

    /**
     * Returns the DokId of the newest document whose text entry with Znaczenie 16 starts with the
     * receipt prefix, or null when none qualifies. When saleDateTime is given, the document must
     * also fall on the same calendar day. Rows arrive ordered by Data descending, so the first row
     * that passes is the newest match.
     */
    public static Integer findReceiptDocId(int posId, int systemNumber, DateTime saleDateTime, DbConnection connection, boolean closeConnection) throws Exception {
        Integer result = null;
        RowCursor stmt = null;
        try {
            String sql = "select td.*, d.Data from TekstDok td join Dok d on (d.DokId = td.DokId) where td.Tekst like :dTekst and td.Znaczenie=:dZnaczenie order by Data desc";
            // Example: posId 3 and systemNumber 1207 give "RT;3;1207;%". Because a semicolon
            // follows each number, this matches texts beginning "RT;3;1207;" but not
            // "RT;31;1207;".
            String pattern = "RT;" + Integer.toString(posId) + ";" + Integer.toString(systemNumber) + ";%";
            ArrayList args = QueryHelper.newParams();
            args.add(QueryHelper.param("dTekst", pattern));
            args.add(QueryHelper.param("dZnaczenie", 16));
            stmt = QueryHelper.openCursor(connection, sql, args, null, false);
            while(stmt.next()) {
                Struct row = stmt.current();
                DateTime data = DateTimes.of(row.getTimestamp("Data"));
                int docId = row.getInteger("DokId");
                // Without a sale time there is nothing to compare, so the newest row is taken at
                // once.
                if(saleDateTime == null) {
                    result = Integer.valueOf(docId);
                    break;
                }
                // Only the date parts are compared, so a document at 08:00 matches a sale at 21:30
                // on the same day, but not one on the next day.
                if(data.dateOnly().compareTo(saleDateTime.dateOnly()) == 0) {
                    result = Integer.valueOf(docId);
                    break;
                }
            }
        }
        catch(Throwable e) {
            // Every failure, checked or not, leaves as a checked Exception with the same message
            // and the original as cause.
            throw new Exception(e.getMessage(), e);
        }
        finally {
            // The cursor is closed also after a failure. The connection is released only when
            // closeConnection is true.
            if(stmt != null) {
                stmt.close();
            }
            if(closeConnection) {
                connection.release();
            }
        }
        return result;
    }

    /**
     * Returns docId itself only when all of these hold: the Dok has TypDok 21; it is linked
     * through DokKasa to a register whose Numer equals cashId; it has no text entry with Znaczenie
     * 16; and, when date is given, its Data equals date including the time. Otherwise the result
     * is null. The early return for an unknown register still runs the finally block, so the
     * connection is released when closeConnection asks for it. Unlike findReceiptDocId, this
     * method opens no cursor, so there is nothing else to close.
     */
    public static Integer findCashDocId(int cashId, int docId, DateTime date, DbConnection connection, boolean closeConnection) throws Exception {
        Integer result = null;
        try {
            Object defaultCash = CashRegister.findByNumber(connection, cashId, false);
            if(defaultCash == null) {
                return null;
            }
            // NrKasy and ZewnPow are scalar subqueries, so each comes back null when no linked
            // register or no text entry with Znaczenie 16 exists for the document.
            String sql = "select d.*, (select Numer from Kasa k join DokKasa dk on (k.KasaId=dk.KasaId) where dk.DokId=d.DokId) as NrKasy, (select Tekst from TekstDok td where td.DokId=d.DokId and td.Znaczenie=:dZnaczenie) as ZewnPow from Dok d where d.TypDok=:dTypDok and d.DokId=:dDokId";
            ArrayList args = QueryHelper.newParams();
            args.add(QueryHelper.param("dDokId", docId));
            args.add(QueryHelper.param("dTypDok", 21));
            args.add(QueryHelper.param("dZnaczenie", 16));
            Struct row = QueryHelper.queryRow(connection, sql, args, null, false);
            if(row != null) {
                DateTime data = DateTimes.of(row.getTimestamp("Data"));
                // With no register link, cashNumber stays 0, so such a document matches only when
                // cashId is also 0.
                int cashNumber = 0;
                boolean zewnPow = false;
                if(row.getValue("NrKasy") != null) {
                    cashNumber = row.getInteger("NrKasy");
                }
                // The mere presence of a text entry with Znaczenie 16 excludes the document; its
                // content is not read.
                if(row.getValue("ZewnPow") != null) {
                    zewnPow = true;
                }
                if(cashNumber == cashId && !zewnPow) {
                    if(date != null) {
                        // This is a full timestamp comparison, so a date differing by one
                        // millisecond gives a non-zero result and a null return.
                        int compare = data.compareTo(date);
                        if(compare == 0) {
                            result = Integer.valueOf(docId);
                        }
                    }
                    else {
                        result = Integer.valueOf(docId);
                    }
                }
            }
        }
        catch(Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if(closeConnection) {
                connection.release();
            }
        }
        return result;
    }

    /**
     * Builds the SQL in steps from the filter and binds every user value as a named parameter,
     * except the warehouse id. Rows are read through DocumentSearchRowConverter into a new list.
     * The connection is never released here, so the caller keeps ownership of it. Failures are
     * rewrapped as Exception with the original as cause.
     */
    public static StructList searchDocuments(DocumentFilter filter, DbConnection connection) throws Exception {
        String typDok = filter.getDocTypes();
        RowCursor stmt = null;
        ArrayStructList table = new ArrayStructList(ValueType.STRUCT);
        try {
            // KontrahentNazwa comes from the text entry with Znaczenie 88. The inner join to
            // DokKontr drops any document that has no contractor link.
            String sql = " SELECT d.dokid, d.data, d.Razem, d.NrDok, d.Opcja1, " + "(Select Td.Tekst FROM TekstDok Td WHERE Td.DokId = D.DokId AND Td.Znaczenie = 88) AS KontrahentNazwa, dk.KontrId as KontrId ";
            sql = sql + " FROM Dok d JOIN DokKontr dk ON (d.DokId = dk.DokId) ";
            sql = sql + " WHERE d.TypDok IN ( :dTypDok ) AND d.Aktywny = 1 ";
            // This block applies when no types are given, because the default type is 49, or when
            // the type list mentions 49.
            if(typDok == null || typDok.length() == 0 || typDok.contains(String.valueOf(49))) {
                sql = sql + " AND Opcja2 = 0";
                if(filter.getWarehouseId() != null && filter.getWarehouseId() > 0) {
                    // A positive warehouse id keeps documents with Opcja4 = 0 in every warehouse,
                    // plus documents with Opcja4 = 1 only in that MagId.
                    sql = sql + " AND (d.Opcja4 = 0 OR (d.Opcja4 = 1 AND d.MagId = " + filter.getWarehouseId() + " )) ";
                }
            }
            // When type 33 is requested, each document must also have a text entry with Znaczenie
            // 175.
            if(typDok != null && typDok.contains(String.valueOf(33))) {
                sql = sql + " AND EXISTS ( SELECT 1 FROM TekstDok WHERE TekstDok.DokId = d.dokid AND TekstDok.Znaczenie = 175 ) ";
            }
            ArrayList args = QueryHelper.newParams();
            // With no types given, the single ":dTypDok" marker stays in the SQL and is bound to
            // 49.
            if(typDok == null || typDok.length() == 0) {
                args.add(QueryHelper.param("dTypDok", 49));
            }
            else {
                // Each listed type gets its own marker, as the Opcja1 values below: "49, 33" gives
                // ":dTypDok0, :dTypDok1", bound to 49 and 33.
                String[] types = typDok.split(",");
                String typeParams = "";
                for(int i = 0; i < types.length; i++) {
                    typeParams = typeParams + (i > 0 ? ", :dTypDok" : ":dTypDok") + i;
                    // A list entry that is not a number makes parseInt throw, and the failure
                    // leaves this method as an Exception.
                    args.add(QueryHelper.param("dTypDok" + i, Integer.parseInt(types[i].trim())));
                }
                // At this point the WHERE clause holds the only ":dTypDok" occurrence, so replace
                // rewrites exactly that IN list.
                sql = sql.replace(":dTypDok", typeParams);
            }
            if(filter.getShopNumber() != null && filter.getShopNumber() > 0) {
                // Excludes documents whose contractor is the shop itself, found by looking up
                // SklepId through NrSklepu.
                sql = sql + " AND dk.KontrId != (SELECT SklepId FROM Sklep WHERE NrSklepu = :dNrSklepu) ";
                args.add(QueryHelper.param("dNrSklepu", filter.getShopNumber()));
            }
            if(filter.getDocNumber() != null) {
                sql = sql + " AND d.NrDok LIKE :dNrDok";
                // The number is wrapped for a substring match: "123" becomes "%123%", which
                // matches NrDok values such as "A/1234".
                args.add(QueryHelper.param("dNrDok", "%" + filter.getDocNumber() + "%"));
            }
            if(filter.getOption1Values() != null && filter.getOption1Values().length() > 0) {
                // Uses the same one-marker-per-value scheme as the types. Entries must parse as
                // integers, otherwise the search fails.
                String[] option1Values = filter.getOption1Values().split(",");
                StringBuilder option1Params = new StringBuilder();
                for(int i = 0; i < option1Values.length; i++) {
                    String paramName = "dOpcja1" + i;
                    if(i > 0) {
                        option1Params.append(", ");
                    }
                    option1Params.append(":").append(paramName);
                    args.add(QueryHelper.param(paramName, Integer.parseInt(option1Values[i].trim())));
                }
                sql = sql + " AND d.Opcja1 IN ( " + option1Params.toString() + " )";
            }
            if(filter.getContractorId() != null) {
                sql = sql + " AND dk.KontrId = :dKontrahentId";
                args.add(QueryHelper.param("dKontrahentId", filter.getContractorId()));
            }
            DateRange data = filter.getDateRange();
            if(data != null) {
                DateTime dataOd = null;
                DateTime dataDo = null;
                // Each kind sets the lower bound dataOd and adds its comparison to the SQL. The
                // block after the switch may add an upper bound.
                switch(data.getKind()) {
                    // Starts at midnight today.
                    case Today: {
                        dataOd = DateTimes.now().dateOnly();
                        sql = sql + " AND d.Data >= :dDataOd";
                        break;
                    }
                    // Both ends are inclusive and are used exactly as the range holds them.
                    case Beetwen: {
                        dataOd = data.getFrom();
                        dataDo = data.getTo();
                        sql = sql + " AND d.Data >= :dDataOd AND d.Data <= :dDataDo ";
                        break;
                    }
                    case LastDay: {
                        // Starts at midnight today moved back by getDays days.
                        dataOd = DateTimes.now().dateOnly();
                        dataOd.subtractDays(data.getDays());
                        sql = sql + " AND d.Data >= :dDataOd";
                        break;
                    }
                    // Starts at the given date with no upper bound of its own.
                    case FromDate: {
                        dataOd = data.getFrom();
                        sql = sql + " AND d.Data >= :dDataOd";
                    }
                }
                // For Today, LastDay and FromDate, a range that is not open-ended gets an
                // exclusive upper bound at midnight tomorrow. This keeps every document up to the
                // end of today. Beetwen is left out because it already set its own upper bound.
                if(!data.isOpenEnded() && (data.getKind() == pl.com.insoft.pos72db.DateRangeKind.Today || data.getKind() == pl.com.insoft.pos72db.DateRangeKind.LastDay || data.getKind() == pl.com.insoft.pos72db.DateRangeKind.FromDate)) {
                    dataDo = DateTimes.now().dateOnly();
                    dataDo.addDays(1);
                    sql = sql + " AND d.Data < :dDataDo";
                }
                // A date parameter is bound only when it was set. Each bound date pairs with the
                // marker added to the SQL above.
                if(dataOd != null) {
                    args.add(QueryHelper.param("dDataOd", dataOd));
                }
                if(dataDo != null) {
                    args.add(QueryHelper.param("dDataDo", dataDo));
                }
            }
            // Each converted row is added in cursor order. The finally block closes the cursor
            // even when reading fails.
            stmt = QueryHelper.openCursor(connection, sql, args, new DocumentSearchRowConverter(), false);
            while(stmt.next()) {
                Struct row = stmt.current();
                table.add(row);
            }
        }
        catch(Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if(stmt != null) {
                stmt.close();
            }
        }
        return table;
    }

    /**
     * The per-shop counterpart of findReceiptDocId. It searches SklepTekstDok and SklepDok
     * restricted to the SklepId found for shopNumber, and returns {SklepId, SklepDokId} for the
     * newest match, or null. Unlike the local version, a given saleDateTime must equal Data
     * including the time. An unknown shop number throws.
     */
    public static Integer[] findShopReceiptDocKey(int shopNumber, int posId, int systemNumber, DateTime saleDateTime, DbConnection connection, boolean closeConnection) throws Exception {
        Integer[] result = null;
        RowCursor stmt = null;
        try {
            Shop shop = Shop.findByNumber(connection, shopNumber, true, false);
            if(shop == null) {
                // This exception is caught by the handler below and leaves wrapped, with its
                // message unchanged.
                throw new Exception("Nie znaleziono sklepu o numerze: " + Integer.toString(shopNumber));
            }
            // The join matches on both SklepId and SklepDokId, the two columns that link a shop
            // text entry to its document.
            String sql = "select td.*, d.Data from SklepTekstDok td join SklepDok d on (d.SklepId=td.SklepId and d.SklepDokId = td.SklepDokId) where td.Tekst like :dTekst and td.Znaczenie=:dZnaczenie and td.SklepId=:dSklepId order by Data desc";
            String pattern = "RT;" + Integer.toString(posId) + ";" + Integer.toString(systemNumber) + ";%";
            ArrayList args = QueryHelper.newParams();
            args.add(QueryHelper.param("dTekst", pattern));
            args.add(QueryHelper.param("dZnaczenie", 16));
            args.add(QueryHelper.param("dSklepId", shop.getId()));
            stmt = QueryHelper.openCursor(connection, sql, args, null, false);
            while(stmt.next()) {
                Struct row = stmt.current();
                DateTime data = DateTimes.of(row.getTimestamp("Data"));
                int shopDocId = row.getInteger("SklepDokId");
                int shopId = row.getInteger("SklepId");
                if(saleDateTime == null) {
                    // Index 0 holds SklepId and index 1 holds SklepDokId, the same layout
                    // findShopCashDocKey returns.
                    result = new Integer[2];
                    result[0] = shopId;
                    result[1] = shopDocId;
                    break;
                }
                // The timestamps must match exactly, not just their dates.
                if(data.compareTo(saleDateTime) == 0) {
                    result = new Integer[2];
                    result[0] = shopId;
                    result[1] = shopDocId;
                    break;
                }
            }
        }
        catch(Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if(stmt != null) {
                stmt.close();
            }
            if(closeConnection) {
                connection.release();
            }
        }
        return result;
    }

    /**
     * The per-shop counterpart of findCashDocId. The register number comes from SklepKasa within
     * the same shop, and the result is the pair {SklepId, SklepDokId}, or null. Unlike the local
     * version, the register number is not checked up front. An unknown shop throws instead of
     * returning null.
     */
    public static Integer[] findShopCashDocKey(int shopNumber, int cashId, int docId, DateTime date, DbConnection connection, boolean closeConnection) throws Exception {
        Integer[] result = null;
        try {
            Shop shop = Shop.findByNumber(connection, shopNumber, true, false);
            if(shop == null) {
                throw new Exception("Nie znaleziono sklepu o numerze: " + Integer.toString(shopNumber));
            }
            String sql = "select d.*, (select Numer from SklepKasa k where k.SklepId=d.SklepId and k.SklepKasaId=d.SklepKasaId) as NrKasy, (select Tekst from SklepTekstDok td where td.SklepId=d.SklepId and td.SklepDokId=d.SklepDokId and td.Znaczenie=:dZnaczenie) as ZewnPow from SklepDok d where d.TypDok=:dTypDok and d.SklepId=:dSklepId and d.SklepDokId=:dDokId";
            ArrayList args = QueryHelper.newParams();
            args.add(QueryHelper.param("dSklepId", shop.getId()));
            args.add(QueryHelper.param("dDokId", docId));
            args.add(QueryHelper.param("dTypDok", 21));
            args.add(QueryHelper.param("dZnaczenie", 16));
            Struct row = QueryHelper.queryRow(connection, sql, args, null, false);
            if(row != null) {
                DateTime data = DateTimes.of(row.getTimestamp("Data"));
                int cashNumber = 0;
                boolean zewnPow = false;
                if(row.getValue("NrKasy") != null) {
                    cashNumber = row.getInteger("NrKasy");
                }
                if(row.getValue("ZewnPow") != null) {
                    zewnPow = true;
                }
                if(cashNumber == cashId && !zewnPow) {
                    // Both key parts are read back from the row, so the returned pair is exactly
                    // the matched row's key.
                    int shopDocId = row.getInteger("SklepDokId");
                    int shopId = row.getInteger("SklepId");
                    if(date != null) {
                        int compare = data.compareTo(date);
                        if(compare == 0) {
                            result = new Integer[2];
                            result[0] = shopId;
                            result[1] = shopDocId;
                        }
                    }
                    else {
                        result = new Integer[2];
                        result[0] = shopId;
                        result[1] = shopDocId;
                    }
                }
            }
        }
        catch(Throwable e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if(closeConnection) {
                connection.release();
            }
        }
        return result;
    }

    static Struct applyReceipt(Struct row, AppLogger log, DbConnection connection) throws DataException {
        // Runs the shared matching for receipts with no target document.
        return PosDocumentFinder.applyDocumentWithLink(row, PosDocumentKind.Receipt, log, connection, null);
    }

    static Struct applyMiniMarketDoc(Struct row, AppLogger log, DbConnection connection, Integer targetDocId) throws DataException {
        // Passing targetDocId switches the reference lookup to findDocIdFor. It also makes the
        // UUID fallback accept only a document whose target id equals targetDocId.
        return PosDocumentFinder.applyDocumentWithLink(row, PosDocumentKind.MiniMarketDoc, log, connection, targetDocId);
    }

    static Struct applyRcpEvent(Struct row, AppLogger log, DbConnection connection) throws DataException {
        return PosDocumentFinder.applyDocumentWithLink(row, PosDocumentKind.RcpEvent, log, connection, null);
    }

    static Struct applyDocument(Struct row, PosDocumentKind docType, AppLogger log, DbConnection connection) throws DataException {
        return PosDocumentFinder.applyDocumentWithLink(row, docType, log, connection, null);
    }

    /**
     * Returns a copy of the row with the update decision added. DokId is set when an existing
     * document is found. IsDokUpdate is true or false, except on the 1003 path when DocId is
     * missing. IsChangeIstw is true when the found document is missing or inactive. Matching
     * tries, in order: the reference lookup by type code, POS, sale time, system number and shop;
     * then the row's own DocId; then, for MiniMarketDoc rows, the transaction UUID.
     * StructException is rewrapped as DataException. DataException passes through unchanged, as do
     * unchecked exceptions.
     */
    static Struct applyDocumentWithLink(Struct row, PosDocumentKind docType, AppLogger log, DbConnection connection, Integer targetDocId) throws DataException {
        try {
            MutableStruct result = Structs.copy(row);
            // When neither DocumentType nor Type is present, rowType stays -1, which sends the row
            // down the reference-lookup path.
            int rowType = -1;
            if(row.containsKey("DocumentType")) {
                rowType = row.getInteger("DocumentType");
            } else if(row.containsKey("Type")) {
                // Fallback when the field is named "Type"
                rowType = row.getInteger("Type");
            }
            // Rows of type 1003 are matched only through their own DocId. If DocId is missing or
            // null, the copy comes back without IsDokUpdate at all.
            if(rowType == 1003) {
                if(row.containsKey("DocId") && row.getString("DocId") != null) {
                    // DocId is stored as text and parsed here. A non-numeric value throws
                    // NumberFormatException, which neither catch below handles.
                    Struct targetRow = DocumentRows.findById(Integer.parseInt(row.getString("DocId")), connection, false);
                    if(targetRow == null) {
                        result.put("IsDokUpdate", Boolean.valueOf(false));
                    } else {
                        result.put("IsDokUpdate", Boolean.valueOf(true));
                        result.put("DokId", targetRow.getInteger("DokId"));
                    }
                }
            } else {
                int systemNumber = row.getInteger("SystemNumber");
                int posId = row.getInteger("Posid");
                // -1 means no shop number, the same value the fiscal and clearing lookups pass.
                int shopNumber = -1;
                if (row.containsKey("ShopNumber")) {
                    shopNumber = row.getInteger("ShopNumber");
                }
                DateTime saleDateTime = null;
                int docId = -1;
                // The sale time comes from DateTime when that key exists, otherwise from
                // CreationDateTime.
                if(row.containsKey("DateTime")) {
                    saleDateTime = StructValues.getDateTime(row, "DateTime");
                } else {
                    saleDateTime = StructValues.getDateTime(row, "CreationDateTime");
                }
                // A non-null targetDocId narrows the lookup to references tied to that target
                // document.
                if(targetDocId == null) {
                    docId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(docType), posId, saleDateTime, systemNumber, connection, false, shopNumber);
                } else {
                    docId = DocumentReferences.findDocIdFor(PosDocumentFinder.docTypeCode(docType), posId, saleDateTime, systemNumber, connection, false, shopNumber, targetDocId.intValue());
                }
                Struct existingRow = null;
                // The row's own DocId is resolved up front, but it is consulted only when the
                // reference lookup finds nothing.
                if (row.containsKey("DocId")) {
                    existingRow = DocumentRows.findById(Integer.parseInt(row.getString("DocId")), connection, false);
                }
                if(docId > 0) {
                    Struct targetRow = DocumentRows.findById(docId, connection, false);
                    // IsChangeIstw is set only to true; for an active document the key stays
                    // absent rather than false.
                    if(targetRow == null || (targetRow != null && targetRow.getInteger("Aktywny").intValue() == 0)) {
                        result.put("IsChangeIstw", Boolean.valueOf(true));
                    }
                    result.put("DokId", Integer.valueOf(docId));
                    result.put("IsDokUpdate", Boolean.valueOf(true));
                    log.log(Level.INFO, String.format("W bazie pcm jest dokument z drukarki nr %s o numerze systemowym %s oraz dacie %s - > %s. Przygotowanie do wykonania updatu dokumentu..", String.valueOf(posId), String.valueOf(systemNumber), saleDateTime.format("yy.MM.dd HH:mm:ss.SSS"), String.valueOf(docId)));
                } else if (existingRow != null) {
                    // DokId comes from the incoming row's DocId, which existingRow just confirmed
                    // exists.
                    result.put("DokId", Integer.valueOf(Integer.parseInt(row.getString("DocId"))));
                    result.put("IsDokUpdate", Boolean.valueOf(true));
                    if (existingRow.getInteger("Aktywny").intValue() == 0) {
                        result.put("IsChangeIstw", Boolean.valueOf(true));
                    }
                } else if (docType == PosDocumentKind.MiniMarketDoc && row.hasValue("TransactionUUID") && !row.getString("TransactionUUID").trim().isEmpty()) {
                    String uuid = result.getString("TransactionUUID");
                    // The result is replaced by the helper's copy, which already holds
                    // IsDokUpdate. When nothing is found it lacks DokId, so the block below is
                    // skipped and the row is treated as new.
                    result = PosDocumentFinder.findDocByTransactionUuid(result, uuid, log, connection, targetDocId);
                    if (result.containsKey("DokId")) {
                        docId = result.getInteger("DokId");
                        Document targetDok = Document.findById(docId, connection, false);
                        // Repeats the missing-or-inactive check through Document for the id the
                        // helper chose.
                        if(targetDok == null || (targetDok != null && targetDok.getActive() == 0)) {
                            result.put("IsChangeIstw", Boolean.valueOf(true));
                        }
                        result.put("IsDokUpdate", Boolean.valueOf(true));
                        log.log(Level.INFO, String.format("W bazie pcm jest dokument z drukarki nr %s o UUID=%s numerze systemowym %s oraz dacie %s - > %s. Przygotowanie do wykonania updatu dokumentu..", String.valueOf(posId), uuid, String.valueOf(systemNumber), saleDateTime.format("yy.MM.dd HH:mm:ss.SSS"), String.valueOf(docId)));
                    }
                } else {
                    result.put("IsDokUpdate", Boolean.valueOf(false));
                }
            }
            return result;
        } catch(StructException ex) {
            throw new DataException(ex.getMessage(), ex);
        } catch(DataException e) {
            throw e;
        }
    }

    /**
     * Collects DokIds from text entries equal to uuid, first those with Znaczenie 133 and then
     * those with Znaczenie 232, and loads each with Document.getById. Without targetDocId, the
     * first id wins. With it, the first document whose getTargetDocId equals targetDocId wins.
     * Returns a copy of the row with DokId, IsDokUpdate true and, for an inactive document,
     * IsChangeIstw true; with no winner, only IsDokUpdate false is added.
     */
    public static MutableStruct findDocByTransactionUuid(Struct row, String uuid, AppLogger log, DbConnection connection, Integer targetDocId) throws DataException {
        RowCursor textRows = null;
        try {
            MutableStruct result = Structs.copy(row);
            ArrayList<Integer> docIds = new ArrayList<Integer>();
            textRows = DocumentTexts.findByText(connection, 133, uuid, false);
            while (textRows.next()) {
                Struct textRow = textRows.current();
                if (textRow.containsKey("DokId")) {
                    docIds.add(Structs.toInteger(textRow.getValue("DokId")));
                }
            }
            // The first cursor is closed before the variable is reused, so only the current cursor
            // is left for the finally block to close.
            textRows.close();
            textRows = DocumentTexts.findByText(connection, 232, uuid, false);
            while (textRows.next()) {
                Struct textRow = textRows.current();
                if (textRow.containsKey("DokId")) {
                    docIds.add(Structs.toInteger(textRow.getValue("DokId")));
                }
            }
            textRows.close();
            Document dok = null;
            // Ids are tried in collection order, entries with Znaczenie 133 first. A repeated id
            // changes nothing, because the loop stops at the first accepted document.
            for (int i = 0; i < docIds.size(); ++i) {
                Document tmp = Document.getById(docIds.get(i).intValue(), connection, false);
                if (null != targetDocId) {
                    if (tmp.getTargetDocId() == targetDocId.intValue()) {
                        dok = tmp;
                    }
                } else {
                    dok = tmp;
                }
                if (null != dok) break;
            }
            if (null != dok) {
                result.put("DokId", dok.getId());
                result.put("IsDokUpdate", Boolean.valueOf(true));
                if (dok.getActive() == 0) {
                    result.put("IsChangeIstw", Boolean.valueOf(true));
                }
            } else {
                result.put("IsDokUpdate", Boolean.valueOf(false));
            }
            return result;
        } catch(StructException ex) {
            throw new DataException(ex.getMessage(), ex);
        } catch(DataException e) {
            throw e;
        } finally {
            if (textRows != null) {
                textRows.close();
            }
        }
    }

    /**
     * Looks up an existing fiscal-report document by PosId, reportTime and FRSystemNumber. When
     * one is found, the method returns an update result holding the transfer flag, the original
     * report under "report" and the found DokId. Otherwise it returns an insert result holding the
     * raw row. The connection is released in every case when it is non-null; there is no flag to
     * keep it open. Any failure becomes DataException.
     */
    static ProcessingResult processFiscalReport(Struct row, DbConnection connection) throws DataException {
        try {
            int docId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.FiscalReport), row.getInteger("PosId").intValue(), StructValues.getDateTime(row, "reportTime"), row.getInteger("FRSystemNumber").intValue(), connection, false, -1);
            if(docId > 0) {
                MutableStruct result = new MutableStruct();
                result.put("TransferAsOtherPaymentForm", Boolean.valueOf(StructValues.getBoolean(row, "TransferAsOtherPaymentForm")));
                result.put("report", row);
                result.put("pcmarketUpdateDokid", Integer.valueOf(docId));
                // Only the first linked fiscal record's id is stored, and the key is left out when
                // there are no links.
                ArrayList fiscalLinks = FiscalDocLink.findByDocId(docId, connection, false);
                if(fiscalLinks.size() > 0) {
                    result.put("pcmarketUpdateDokiFFd", Integer.valueOf(((FiscalDocLink)fiscalLinks.get(0)).getId()));
                }
                return new FiscalReportUpdate(result);
            }
            return new FiscalReportInsert(row);
        }
        catch(Throwable e) {
            throw new DataException(e.getMessage(), e);
        }
        finally {
            if(connection != null) {
                connection.release();
            }
        }
    }

    /**
     * Finds the documents of a cashier clearing for one POS, using CCSysId as the system number
     * and the Creation time for every lookup. The main CC document gates everything. CCU is looked
     * up only if CC exists, and CCS only if CCU exists. The three ids are added first, and only
     * when all three are found. The thirteen detail ids always follow in fixed order: odbiory,
     * wplaty, wyplaty, zwroty, bank, MR, CB, BC, SVS, PS, GC, WF, BE. Each is 0 when not found.
     * The list therefore has 13 or 16 entries.
     */
    static List collectCashierClearingIds(Struct row, int posId, DbConnection connection) throws DataException {
        ArrayList<Integer> result = new ArrayList<Integer>();
        try {
            int ccmDokId = 0;
            int usrDokId = 0;
            int sysDokId = 0;
            int bnkDokId = 0;
            int odbioryDokId = 0;
            int wplatyDokId = 0;
            int wyplatyDokId = 0;
            int zwrotyDokId = 0;
            int mrDokId = 0;
            int cbDokId = 0;
            int cbkDokId = 0;
            int svsDokId = 0;
            int psDokId = 0;
            int gcDokId = 0;
            int wplatyFakDokId = 0;
            int biDokId = 0;
            int dokId = 0;
            int ccsysId = row.getInteger("CCSysId");
            DateTime creationDate = DateTimes.of(row.getTimestamp("Creation"));
            // When no CC document exists, every later lookup is skipped and the list holds
            // thirteen zeros.
            ccmDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearing), posId, creationDate, ccsysId, connection, false, -1);
            if(ccmDokId > 0) {
                usrDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingUser), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(usrDokId > 0) {
                sysDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingSystem), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(sysDokId > 0) {
                result.add(Integer.valueOf(ccmDokId));
                result.add(Integer.valueOf(usrDokId));
                result.add(Integer.valueOf(sysDokId));
            }
            if(ccmDokId > 0) {
                odbioryDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingOdbiory), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                wplatyDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingWplaty), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                wyplatyDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingWyplaty), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                zwrotyDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingZwroty), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                bnkDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingBank), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                mrDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingMojeRachunki), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                cbDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingCashBack), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                cbkDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingBonCard), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                svsDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingSvs), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                psDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingPaySafe), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                gcDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingGiftCard), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                wplatyFakDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingWplatyZaFakture), posId, creationDate, ccsysId, connection, false, -1);
            }
            if(ccmDokId > 0) {
                biDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.CashierClearingBillEnergy), posId, creationDate, ccsysId, connection, false, -1);
            }
            result.add(Integer.valueOf(odbioryDokId));
            result.add(Integer.valueOf(wplatyDokId));
            result.add(Integer.valueOf(wyplatyDokId));
            result.add(Integer.valueOf(zwrotyDokId));
            result.add(Integer.valueOf(bnkDokId));
            result.add(Integer.valueOf(mrDokId));
            result.add(Integer.valueOf(cbDokId));
            result.add(Integer.valueOf(cbkDokId));
            result.add(Integer.valueOf(svsDokId));
            result.add(Integer.valueOf(psDokId));
            result.add(Integer.valueOf(gcDokId));
            result.add(Integer.valueOf(wplatyFakDokId));
            result.add(Integer.valueOf(biDokId));
        } catch (Throwable e) {
            throw new DataException(e.getMessage(), e);
        }
        return result;
    }

    static List collectPartClearingIds(Struct row, int posId, DbConnection connection) throws DataException {
        ArrayList<Integer> result = new ArrayList<Integer>();
        try {
            int pcocDokId = 0;
            int pczkDokId = 0;
            int pcocSysId = row.getInteger("CCSysId");
            DateTime creationDate = DateTimes.of(row.getTimestamp("Creation"));
            // Returns either an empty list or exactly two ids, PCOC then PCZK. The pair is added
            // only when the PCOC document is found and the PCZK document is found after it.
            pcocDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.PartClearingOdbiorCzesciowy), posId, creationDate, pcocSysId, connection, false, -1);
            if(pcocDokId > 0) {
                pczkDokId = DocumentReferences.findDocId(PosDocumentFinder.docTypeCode(PosDocumentKind.PartClearingZasilenieKasy), posId, creationDate, pcocSysId, connection, false, -1);
                if(pczkDokId > 0) {
                    result.add(Integer.valueOf(pcocDokId));
                    result.add(Integer.valueOf(pczkDokId));
                }
            }
        } catch (Throwable e) {
            throw new DataException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Maps a document kind to the short code that the reference lookups key on. For example,
     * Receipt gives "RT", the same prefix the receipt text search uses. A kind with no case here
     * yields "Empty".
     */
    public static String docTypeCode(PosDocumentKind aDocType) {
        String result = "Empty";
        switch(aDocType) {
            case Receipt: {
                result = "RT";
                break;
            }
            case CashierClearingUser: {
                result = "CCU";
                break;
            }
            case CashierClearingSystem: {
                result = "CCS";
                break;
            }
            case CashierClearing: {
                result = "CC";
                break;
            }
            case CashierClearingOdbiory: {
                result = "CCO";
                break;
            }
            case CashierClearingWplaty: {
                result = "CCWP";
                break;
            }
            case CashierClearingWyplaty: {
                result = "CCWY";
                break;
            }
            case CashierClearingBank: {
                result = "CCB";
                break;
            }
            case CashierClearingZwroty: {
                result = "CCZ";
                break;
            }
            case FiscalReport: {
                result = "FR";
                break;
            }
            case Formula: {
                result = "FM";
                break;
            }
            case ReceiptBill: {
                result = "RB";
                break;
            }
            case MiniMarketDoc: {
                result = "MM";
                break;
            }
            case PartClearingOdbiorCzesciowy: {
                result = "PCOC";
                break;
            }
            case PartClearingZasilenieKasy: {
                result = "PCZK";
                break;
            }
            case StanStacji: {
                result = "SST";
                break;
            }
            case RcpEvent: {
                result = "RCP";
                break;
            }
            case CashierClearingMojeRachunki: {
                result = "CCMR";
                break;
            }
            case CashierClearingCashBack: {
                result = "CCCB";
                break;
            }
            case CashierClearingBonCard: {
                result = "CCBC";
                break;
            }
            case CashierClearingSvs: {
                result = "CCSV";
                break;
            }
            case CashierClearingPaySafe: {
                result = "CCPS";
                break;
            }
            case CashierClearingGiftCard: {
                result = "CCGC";
                break;
            }
            case CashierClearingWplatyZaFakture: {
                result = "CCWF";
                break;
            }
            case CashierClearingBillEnergy: {
                result = "CCBE";
            }
        }
        return result;
    }

    /**
     * Does nothing when isActive is false or key is empty. In that case the connection is not
     * released even if closeConnection is true. key must be non-null, because its length is
     * checked before the try. Errors from setting flag 110 are logged at SEVERE and swallowed, so
     * the caller cannot tell a failed flag from a set one.
     */
    public static void setWriteFlag(DbConnection connection, boolean isActive, String key, int posId, AppLogger log, boolean closeConnection) {
        if(!isActive) {
            return;
        }
        if(key.length() == 0) {
            return;
        }
        try {
            DocumentReferences.setFlag(posId, 110, key, connection, closeConnection);
        }
        catch(Throwable e) {
            log.log(Level.SEVERE, "[ustawFlageWZapisie] \n" + e.getMessage(), e);
        }
    }

    /**
     * Same preconditions as setWriteFlag, but errors are logged and rethrown. A DataException
     * passes through unchanged. Any other error becomes a new DataException carrying only its
     * message, without the cause.
     */
    public static void setWriteFlagWithException(DbConnection connection, boolean isActive, String key, int posId, AppLogger log, boolean closeConnection) throws DataException {
        if(!isActive) {
            return;
        }
        if(key.length() == 0) {
            return;
        }
        try {
            DocumentReferences.setFlag(posId, 110, key, connection, closeConnection);
        }
        catch(DataException e) {
            log.log(Level.SEVERE, "[ustawFlageWZapisieZWyjatkiem] \n" + e.getMessage(), e);
            throw e;
        }
        catch(Throwable e) {
            log.log(Level.SEVERE, "[ustawFlageWZapisieZWyjatkiem] \n" + e.getMessage(), e);
            throw new DataException(e.getMessage());
        }
    }

    /**
     * Clears flag 110 for posId regardless of any key. Errors are logged at SEVERE and not
     * rethrown.
     */
    public static void releaseWriteFlag(DbConnection connection, int posId, AppLogger log, boolean closeConnection) {
        try {
            DocumentReferences.clearFlag(connection, posId, 110, closeConnection);
        }
        catch(Throwable e) {
            log.log(Level.SEVERE, "[zwolnijFlageWZapisie] \n" + e.getMessage(), e);
        }
    }
}
