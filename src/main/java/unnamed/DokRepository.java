/*
 * Reads and writes document headers in the Dok table and builds a few composite results around
 * them, using static methods that share nothing but the DbConnection passed in. Each public method
 * takes a release flag. When one method here calls another it passes false, so one connection
 * serves the whole sequence until the outer finally block releases it. saveDok binds values by
 * position in the order buildSaveDokSql lays out, while updateDokFromRecord writes only the
 * columns a record carries. Day numbers are MAX(KolejnyWDniu)+1 per date, and the change queries
 * return DokId and Zmiana pairs filtered by time, type, shop or warehouse.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no fields: every method is static, and all state lives in the database behind the
 * connection each call receives.
 */
public class DokRepository {

    /**
     * Positional form with a single placeholder for DokId; loadDokById binds it as parameter 1 and
     * maps every column of the matching row.
     */
    private static String selectDokByIdQuery() {
        return "Select * from dok where dokid=?";
    }

    /**
     * Fetches only DokId and TypDok for the positional DokId placeholder; loadDokTypeById reads it
     * with no row mapper.
     */
    private static String selectDokIdTypeQuery() {
        return "Select dokid,typdok from dok where dokid=?";
    }

    /**
     * Lists the Asort names whose asId belongs to a towar that appears in a PozDok line of :dokId,
     * after EXCEPT removes every asId that Przydzial assigns to :kasaId. Because EXCEPT is a set
     * operation, an assortment referenced by several lines is named once. Example: lines on towary
     * of assortments 3, 5 and 5, with assortment 5 assigned to the till, yield only the name of
     * assortment 3.
     */
    private static String selectAsortNamesQuery() {
        return "select Nazwa as Nazwa from Asort where Asort.asId in(select asId from towar where towId in(select towId from PozDok where PozDok.DokId=:dokId) except select AsId from Przydzial where KasaId= :kasaId)";
    }

    /**
     * Builds the statement that saveDok binds. A null dokId gives an INSERT that includes
     * KolejnyWDniu. Otherwise it gives an UPDATE keyed by DokId that leaves KolejnyWDniu as
     * stored. Zmiana is set by getdate() on the server in both cases and is never bound. Each flag
     * adds four columns and four placeholders, so the flags must be the same values used for
     * binding. Without optional groups, the insert has 53 placeholders and the update 53 including
     * DokId; with both groups, each has 61.
     */
    private static String buildSaveDokSql(Integer dokId, boolean opcje5To8, boolean opcje9To12) {
        // A null id picks the insert, which lists KolejnyWDniu right after Data; the update starts
        // with the same columns minus KolejnyWDniu. The optional groups are spliced into both the
        // column list and the placeholder list at the same spot, directly after Opcja4.
        if (dokId == null) {
            return "\nInsert Into Dok(UzId,MagId,Data,KolejnyWDniu,DataDod,DataPom,NrDok,TypDok,Aktywny,\nOpcja1,Opcja2,Opcja3,Opcja4," + (opcje5To8 ? "Opcja5,Opcja6,Opcja7,Opcja8," : "") + (opcje9To12 ? "Opcja9,Opcja10,Opcja11,Opcja12," : "") + "CenyZakBrutto,CenySpBrutto,FormaPlat,TerminPlat,PoziomCen,RabatProc,\nNetto,Podatek,NettoUslugi,PodatekUslugi,NettoDet,PodatekDet,NettoDetUslugi,PodatekDetUslugi,NettoMag,PodatekMag,\nNettoMagUslugi,PodatekMagUslugi,Razem,DoZaplaty,Zaplacono,Kwota1,Kwota2,Kwota3,Kwota4,Kwota5,\nKwota6,Kwota7,Kwota8,Kwota9,Kwota10,Param1,Param2,Param3,Param4,EksportFK,\nZmiana,Kwota11,Kwota12,Param5,Param6\n) Values(?,?,?,?,?,?,?,?,?,\n?,?,?,?," + (opcje5To8 ? "?,?,?,?," : "") + (opcje9To12 ? "?,?,?,?," : "") + "?,?,?,?,?,?,\n?,?,?,?,?,?,?,?,?,?,\n?,?,?,?,?,?,?,?,?,?,\n?,?,?,?,?,?,?,?,?,?,\ngetdate(),?,?,?,?)\n";
        }
        // The update pairs each column with its own placeholder, so the bound value order is the
        // SET order, with DokId last for the WHERE clause.
        return "Update Dok set UzId=?,MagId=?,Data=?,DataDod=?,DataPom=?,NrDok=?,TypDok=?,Aktywny=?,Opcja1=?,Opcja2=?,Opcja3=?,Opcja4=?," + (opcje5To8 ? "Opcja5=?,Opcja6=?,Opcja7=?,Opcja8=?," : "") + (opcje9To12 ? "Opcja9=?,Opcja10=?,Opcja11=?,Opcja12=?," : "") + "CenyZakBrutto=?,CenySpBrutto=?,FormaPlat=?,TerminPlat=?,PoziomCen=?,RabatProc=?,Netto=?,Podatek=?,NettoUslugi=?,PodatekUslugi=?,NettoDet=?,PodatekDet=?,NettoDetUslugi=?,PodatekDetUslugi=?,NettoMag=?,PodatekMag=?,NettoMagUslugi=?,PodatekMagUslugi=?,Razem=?,DoZaplaty=?,Zaplacono=?,Kwota1=?,Kwota2=?,Kwota3=?,Kwota4=?,Kwota5=?,Kwota6=?,Kwota7=?,Kwota8=?,Kwota9=?,Kwota10=?,Param1=?,Param2=?,Param3=?,Param4=?,EksportFK=?,Kwota11=?,Kwota12=?,Param5=?,Param6=?,Zmiana = getdate()  Where DokId=?";
    }

    /**
     * Writes only the columns whose keys are present in dbRecord, so absent keys keep their stored
     * values. Each key string serves as both column name and named parameter, so a column added
     * here needs exactly one matching param. The WHERE binds the record's dokid. The connection is
     * released in finally when releaseConn is set, on the early return and on failure too.
     * DaoException from execution propagates unwrapped.
     */
    public static void updateDokFromRecord(DbRecord dbRecord, DbConnection connection, boolean releaseConn, AppLogger appLogger) throws DaoException {
        String sql;
        try {
            // The SET list starts with Zmiana, so every update this method executes also stamps
            // the change time on the server.
            sql = "UPDATE Dok SET Zmiana = Getdate(), ";
            ArrayList params = SqlParams.newList();
            String uzIdColumn = "uzid";
            // Each block below follows one pattern: if the key exists, append "column = :column, "
            // and add a parameter of the same name, read with the getter for that column's type.
            if (dbRecord.has(uzIdColumn)) {
                sql = sql + uzIdColumn + " = :" + uzIdColumn + ", ";
                params.add(SqlParams.param(uzIdColumn, dbRecord.getInt(uzIdColumn)));
            }
            String magIdColumn = "magid";
            if (dbRecord.has(magIdColumn)) {
                sql = sql + magIdColumn + " = :" + magIdColumn + ", ";
                params.add(SqlParams.param(magIdColumn, dbRecord.getInt(magIdColumn)));
            }
            String dataColumn = "data";
            if (dbRecord.has(dataColumn)) {
                sql = sql + dataColumn + " = :" + dataColumn + ", ";
                params.add(SqlParams.param(dataColumn, dbRecord.getDate(dataColumn)));
            }
            String kolejnyWDniuColumn = "KolejnyWDniu";
            if (dbRecord.has(kolejnyWDniuColumn)) {
                sql = sql + kolejnyWDniuColumn + " = :" + kolejnyWDniuColumn + ", ";
                params.add(SqlParams.param(kolejnyWDniuColumn, dbRecord.getInt(kolejnyWDniuColumn)));
            }
            String dataDodColumn = "DataDod";
            if (dbRecord.has(dataDodColumn)) {
                sql = sql + dataDodColumn + " = :" + dataDodColumn + ", ";
                params.add(SqlParams.param(dataDodColumn, dbRecord.getDate(dataDodColumn)));
            }
            String dataPomColumn = "DataPom";
            if (dbRecord.has(dataPomColumn)) {
                sql = sql + dataPomColumn + " = :" + dataPomColumn + ", ";
                params.add(SqlParams.param(dataPomColumn, dbRecord.getDate(dataPomColumn)));
            }
            String nrDokColumn = "NrDok";
            if (dbRecord.has(nrDokColumn)) {
                sql = sql + nrDokColumn + " = :" + nrDokColumn + ", ";
                params.add(SqlParams.param(nrDokColumn, dbRecord.getString(nrDokColumn)));
            }
            String typDokColumn = "TypDok";
            if (dbRecord.has(typDokColumn)) {
                sql = sql + typDokColumn + " = :" + typDokColumn + ", ";
                params.add(SqlParams.param(typDokColumn, dbRecord.getInt(typDokColumn)));
            }
            String aktywnyColumn = "Aktywny";
            if (dbRecord.has(aktywnyColumn)) {
                sql = sql + aktywnyColumn + " = :" + aktywnyColumn + ", ";
                params.add(SqlParams.param(aktywnyColumn, dbRecord.getInt(aktywnyColumn)));
            }
            String opcja1Column = "Opcja1";
            if (dbRecord.has(opcja1Column)) {
                sql = sql + opcja1Column + " = :" + opcja1Column + ", ";
                params.add(SqlParams.param(opcja1Column, dbRecord.getInt(opcja1Column)));
            }
            String opcja2Column = "Opcja2";
            if (dbRecord.has(opcja2Column)) {
                sql = sql + opcja2Column + " = :" + opcja2Column + ", ";
                params.add(SqlParams.param(opcja2Column, dbRecord.getInt(opcja2Column)));
            }
            String opcja3Column = "Opcja3";
            if (dbRecord.has(opcja3Column)) {
                sql = sql + opcja3Column + " = :" + opcja3Column + ", ";
                params.add(SqlParams.param(opcja3Column, dbRecord.getInt(opcja3Column)));
            }
            String opcja4Column = "Opcja4";
            if (dbRecord.has(opcja4Column)) {
                sql = sql + opcja4Column + " = :" + opcja4Column + ", ";
                params.add(SqlParams.param(opcja4Column, dbRecord.getInt(opcja4Column)));
            }
            // Opcja8 is the only one of Opcja5 to Opcja12 this method writes; a record carrying
            // the others leaves those columns as stored.
            String opcja8Column = "Opcja8";
            if (dbRecord.has(opcja8Column)) {
                sql = sql + opcja8Column + " = :" + opcja8Column + ", ";
                params.add(SqlParams.param(opcja8Column, dbRecord.getInt(opcja8Column)));
            }
            String cenyZakBruttoColumn = "CenyZakBrutto";
            if (dbRecord.has(cenyZakBruttoColumn)) {
                sql = sql + cenyZakBruttoColumn + " = :" + cenyZakBruttoColumn + ", ";
                params.add(SqlParams.param(cenyZakBruttoColumn, dbRecord.getInt(cenyZakBruttoColumn)));
            }
            String cenySpBruttoColumn = "CenySpBrutto";
            if (dbRecord.has(cenySpBruttoColumn)) {
                sql = sql + cenySpBruttoColumn + " = :" + cenySpBruttoColumn + ", ";
                params.add(SqlParams.param(cenySpBruttoColumn, dbRecord.getInt(cenySpBruttoColumn)));
            }
            String formaPlatColumn = "FormaPlat";
            if (dbRecord.has(formaPlatColumn)) {
                sql = sql + formaPlatColumn + " = :" + formaPlatColumn + ", ";
                params.add(SqlParams.param(formaPlatColumn, dbRecord.getInt(formaPlatColumn)));
            }
            String terminPlatColumn = "TerminPlat";
            if (dbRecord.has(terminPlatColumn)) {
                sql = sql + terminPlatColumn + " = :" + terminPlatColumn + ", ";
                params.add(SqlParams.param(terminPlatColumn, dbRecord.getInt(terminPlatColumn)));
            }
            String poziomCenColumn = "PoziomCen";
            if (dbRecord.has(poziomCenColumn)) {
                sql = sql + poziomCenColumn + " = :" + poziomCenColumn + ", ";
                params.add(SqlParams.param(poziomCenColumn, dbRecord.getInt(poziomCenColumn)));
            }
            String rabatProcColumn = "RabatProc";
            if (dbRecord.has(rabatProcColumn)) {
                sql = sql + rabatProcColumn + " = :" + rabatProcColumn + ", ";
                // RabatProc goes through DecimalConverter.toPercent, while the money columns below
                // go through toAmount. Both receive appLogger, and the converted value is what
                // gets bound.
                params.add(SqlParams.param(rabatProcColumn, DecimalConverter.toPercent(dbRecord.getDecimal(rabatProcColumn), appLogger)));
            }
            String nettoColumn = "Netto";
            if (dbRecord.has(nettoColumn)) {
                sql = sql + nettoColumn + " = :" + nettoColumn + ", ";
                params.add(SqlParams.param(nettoColumn, DecimalConverter.toAmount(dbRecord.getDecimal(nettoColumn), appLogger)));
            }
            String podatekColumn = "Podatek";
            if (dbRecord.has(podatekColumn)) {
                sql = sql + podatekColumn + " = :" + podatekColumn + ", ";
                params.add(SqlParams.param(podatekColumn, DecimalConverter.toAmount(dbRecord.getDecimal(podatekColumn), appLogger)));
            }
            String nettoUslugiColumn = "NettoUslugi";
            if (dbRecord.has(nettoUslugiColumn)) {
                sql = sql + nettoUslugiColumn + " = :" + nettoUslugiColumn + ", ";
                params.add(SqlParams.param(nettoUslugiColumn, DecimalConverter.toAmount(dbRecord.getDecimal(nettoUslugiColumn), appLogger)));
            }
            String podatekUslugiColumn = "PodatekUslugi";
            if (dbRecord.has(podatekUslugiColumn)) {
                sql = sql + podatekUslugiColumn + " = :" + podatekUslugiColumn + ", ";
                params.add(SqlParams.param(podatekUslugiColumn, DecimalConverter.toAmount(dbRecord.getDecimal(podatekUslugiColumn), appLogger)));
            }
            String nettoDetColumn = "NettoDet";
            if (dbRecord.has(nettoDetColumn)) {
                sql = sql + nettoDetColumn + " = :" + nettoDetColumn + ", ";
                params.add(SqlParams.param(nettoDetColumn, DecimalConverter.toAmount(dbRecord.getDecimal(nettoDetColumn), appLogger)));
            }
            String podatekDetColumn = "PodatekDet";
            if (dbRecord.has(podatekDetColumn)) {
                sql = sql + podatekDetColumn + " = :" + podatekDetColumn + ", ";
                params.add(SqlParams.param(podatekDetColumn, DecimalConverter.toAmount(dbRecord.getDecimal(podatekDetColumn), appLogger)));
            }
            String nettoDetUslugiColumn = "NettoDetUslugi";
            if (dbRecord.has(nettoDetUslugiColumn)) {
                sql = sql + nettoDetUslugiColumn + " = :" + nettoDetUslugiColumn + ", ";
                params.add(SqlParams.param(nettoDetUslugiColumn, DecimalConverter.toAmount(dbRecord.getDecimal(nettoDetUslugiColumn), appLogger)));
            }
            String podatekDetUslugiColumn = "PodatekDetUslugi";
            if (dbRecord.has(podatekDetUslugiColumn)) {
                sql = sql + podatekDetUslugiColumn + " = :" + podatekDetUslugiColumn + ", ";
                params.add(SqlParams.param(podatekDetUslugiColumn, DecimalConverter.toAmount(dbRecord.getDecimal(podatekDetUslugiColumn), appLogger)));
            }
            String nettoMagColumn = "NettoMag";
            if (dbRecord.has(nettoMagColumn)) {
                sql = sql + nettoMagColumn + " = :" + nettoMagColumn + ", ";
                params.add(SqlParams.param(nettoMagColumn, DecimalConverter.toAmount(dbRecord.getDecimal(nettoMagColumn), appLogger)));
            }
            String podatekMagColumn = "PodatekMag";
            if (dbRecord.has(podatekMagColumn)) {
                sql = sql + podatekMagColumn + " = :" + podatekMagColumn + ", ";
                params.add(SqlParams.param(podatekMagColumn, DecimalConverter.toAmount(dbRecord.getDecimal(podatekMagColumn), appLogger)));
            }
            String nettoMagUslugiColumn = "NettoMagUslugi";
            if (dbRecord.has(nettoMagUslugiColumn)) {
                sql = sql + nettoMagUslugiColumn + " = :" + nettoMagUslugiColumn + ", ";
                params.add(SqlParams.param(nettoMagUslugiColumn, DecimalConverter.toAmount(dbRecord.getDecimal(nettoMagUslugiColumn), appLogger)));
            }
            String podatekMagUslugiColumn = "PodatekMagUslugi";
            if (dbRecord.has(podatekMagUslugiColumn)) {
                sql = sql + podatekMagUslugiColumn + " = :" + podatekMagUslugiColumn + ", ";
                params.add(SqlParams.param(podatekMagUslugiColumn, DecimalConverter.toAmount(dbRecord.getDecimal(podatekMagUslugiColumn), appLogger)));
            }
            String razemColumn = "Razem";
            if (dbRecord.has(razemColumn)) {
                sql = sql + razemColumn + " = :" + razemColumn + ", ";
                params.add(SqlParams.param(razemColumn, DecimalConverter.toAmount(dbRecord.getDecimal(razemColumn), appLogger)));
            }
            String doZaplatyColumn = "DoZaplaty";
            if (dbRecord.has(doZaplatyColumn)) {
                sql = sql + doZaplatyColumn + " = :" + doZaplatyColumn + ", ";
                params.add(SqlParams.param(doZaplatyColumn, DecimalConverter.toAmount(dbRecord.getDecimal(doZaplatyColumn), appLogger)));
            }
            String zaplaconoColumn = "Zaplacono";
            if (dbRecord.has(zaplaconoColumn)) {
                sql = sql + zaplaconoColumn + " = :" + zaplaconoColumn + ", ";
                params.add(SqlParams.param(zaplaconoColumn, DecimalConverter.toAmount(dbRecord.getDecimal(zaplaconoColumn), appLogger)));
            }
            String kwota1Column = "Kwota1";
            if (dbRecord.has(kwota1Column)) {
                sql = sql + kwota1Column + " = :" + kwota1Column + ", ";
                params.add(SqlParams.param(kwota1Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota1Column), appLogger)));
            }
            String kwota2Column = "Kwota2";
            if (dbRecord.has(kwota2Column)) {
                sql = sql + kwota2Column + " = :" + kwota2Column + ", ";
                params.add(SqlParams.param(kwota2Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota2Column), appLogger)));
            }
            String kwota3Column = "Kwota3";
            if (dbRecord.has(kwota3Column)) {
                sql = sql + kwota3Column + " = :" + kwota3Column + ", ";
                params.add(SqlParams.param(kwota3Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota3Column), appLogger)));
            }
            String kwota4Column = "Kwota4";
            if (dbRecord.has(kwota4Column)) {
                sql = sql + kwota4Column + " = :" + kwota4Column + ", ";
                params.add(SqlParams.param(kwota4Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota4Column), appLogger)));
            }
            String kwota5Column = "Kwota5";
            if (dbRecord.has(kwota5Column)) {
                sql = sql + kwota5Column + " = :" + kwota5Column + ", ";
                params.add(SqlParams.param(kwota5Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota5Column), appLogger)));
            }
            String kwota6Column = "Kwota6";
            if (dbRecord.has(kwota6Column)) {
                sql = sql + kwota6Column + " = :" + kwota6Column + ", ";
                params.add(SqlParams.param(kwota6Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota6Column), appLogger)));
            }
            String kwota7Column = "Kwota7";
            if (dbRecord.has(kwota7Column)) {
                sql = sql + kwota7Column + " = :" + kwota7Column + ", ";
                params.add(SqlParams.param(kwota7Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota7Column), appLogger)));
            }
            String kwota8Column = "Kwota8";
            if (dbRecord.has(kwota8Column)) {
                sql = sql + kwota8Column + " = :" + kwota8Column + ", ";
                params.add(SqlParams.param(kwota8Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota8Column), appLogger)));
            }
            String kwota9Column = "Kwota9";
            if (dbRecord.has(kwota9Column)) {
                sql = sql + kwota9Column + " = :" + kwota9Column + ", ";
                params.add(SqlParams.param(kwota9Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota9Column), appLogger)));
            }
            String kwota10Column = "Kwota10";
            if (dbRecord.has(kwota10Column)) {
                sql = sql + kwota10Column + " = :" + kwota10Column + ", ";
                params.add(SqlParams.param(kwota10Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota10Column), appLogger)));
            }
            String kwota11Column = "Kwota11";
            if (dbRecord.has(kwota11Column)) {
                sql = sql + kwota11Column + " = :" + kwota11Column + ", ";
                params.add(SqlParams.param(kwota11Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota11Column), appLogger)));
            }
            String kwota12Column = "Kwota12";
            if (dbRecord.has(kwota12Column)) {
                sql = sql + kwota12Column + " = :" + kwota12Column + ", ";
                params.add(SqlParams.param(kwota12Column, DecimalConverter.toAmount(dbRecord.getDecimal(kwota12Column), appLogger)));
            }
            String param1Column = "Param1";
            if (dbRecord.has(param1Column)) {
                sql = sql + param1Column + " = :" + param1Column + ", ";
                params.add(SqlParams.param(param1Column, dbRecord.getInt(param1Column)));
            }
            String param2Column = "Param2";
            if (dbRecord.has(param2Column)) {
                sql = sql + param2Column + " = :" + param2Column + ", ";
                params.add(SqlParams.param(param2Column, dbRecord.getInt(param2Column)));
            }
            String param3Column = "Param3";
            if (dbRecord.has(param3Column)) {
                sql = sql + param3Column + " = :" + param3Column + ", ";
                params.add(SqlParams.param(param3Column, dbRecord.getInt(param3Column)));
            }
            String param4Column = "Param4";
            if (dbRecord.has(param4Column)) {
                sql = sql + param4Column + " = :" + param4Column + ", ";
                params.add(SqlParams.param(param4Column, dbRecord.getInt(param4Column)));
            }
            String param5Column = "Param5";
            if (dbRecord.has(param5Column)) {
                sql = sql + param5Column + " = :" + param5Column + ", ";
                params.add(SqlParams.param(param5Column, dbRecord.getInt(param5Column)));
            }
            String param6Column = "Param6";
            if (dbRecord.has(param6Column)) {
                sql = sql + param6Column + " = :" + param6Column + ", ";
                params.add(SqlParams.param(param6Column, dbRecord.getInt(param6Column)));
            }
            String eksportFKColumn = "EksportFK";
            if (dbRecord.has(eksportFKColumn)) {
                sql = sql + eksportFKColumn + " = :" + eksportFKColumn + ", ";
                params.add(SqlParams.param(eksportFKColumn, dbRecord.getInt(eksportFKColumn)));
            }
            // saveDok has no DataWystKSeF column, so of the two writers here only this method sets
            // it.
            String dataWystKSeFColumn = "DataWystKSeF";
            if (dbRecord.has(dataWystKSeFColumn)) {
                sql = sql + dataWystKSeFColumn + " = :" + dataWystKSeFColumn + ", ";
                params.add(SqlParams.param(dataWystKSeFColumn, dbRecord.getDate(dataWystKSeFColumn)));
            }
            // No known column key was present: return without executing, which leaves even Zmiana
            // unchanged. The finally block still releases the connection.
            if (params.isEmpty()) {
                return;
            }
            // Every appended pair ends in ", ", so trim drops the final space and leaves a comma
            // at the end. Example: with uzid and Netto present the text becomes "UPDATE Dok SET
            // Zmiana = Getdate(), uzid = :uzid, Netto = :Netto,". The comma is then overwritten
            // with a space before WHERE is added.
            String trim = sql.trim();
            // blank out the trailing comma of the SET list
            if (trim.endsWith(",")) {
                char[] charArray = trim.toCharArray();
                charArray[charArray.length - 1] = ' ';
                trim = new String(charArray);
            }
            String updateSql = trim + " WHERE dokid = :dokid";
            // dokid is bound after all SET values and comes from the same record, so the caller
            // must put the document's id under that key.
            params.add(SqlParams.param("dokid", dbRecord.getInt("dokid")));
            SqlParams.execute(connection, updateSql, params, "", false);
        } finally {
            if (releaseConn) {
                connection.release();
            }
        }
    }

    /**
     * Gives the document the next free day number for its own Data, activates it and stamps
     * Zmiana. The number is read in a separate statement before the update. Any failure, including
     * a null dokId, is rethrown as DaoException.
     */
    public static int activateDokWithNextDay(Integer dokId, DbConnection connection, boolean releaseConn) throws DaoException {
        try {
            // Reads MAX(KolejnyWDniu)+1 over all documents sharing this document's Data, passing
            // false so the connection stays open for the update that follows. The document's own
            // current number is part of that MAX. Example: a document already numbered 3, on a
            // date whose highest number is 3, receives 4.
            int kolejnyWDniu = nextDayNumberForDok(dokId.intValue(), connection, false);
            // The number is written together with Aktywny = 1 in a single UPDATE, and the same
            // value is returned so the caller need not reload the row.
            String sql = "Update Dok set KolejnyWDniu=:dKolejnyWDniu, Zmiana=GETDATE(), Aktywny = 1 where dokid =:dokId";
            ArrayList params = new ArrayList();
            params.add(SqlParams.param("dokId", dokId));
            params.add(SqlParams.param("dKolejnyWDniu", kolejnyWDniu));
            SqlParams.execute(connection, sql, params, "", false);
            return kolejnyWDniu;
        } catch (Throwable th) {
            // Every Throwable, including errors from the SQL layer, is wrapped with its cause
            // kept, so callers only see DaoException.
            throw new DaoException("[TPcmDok.activateDokById] " + th.getMessage(), th);
        } finally {
            // connection is checked for null before release, so a missing connection with
            // releaseConn set yields only the wrapped failure and no second exception here.
            if (releaseConn && connection != null) {
                connection.release();
            }
        }
    }

    /**
     * Activates the document and stamps Zmiana without touching KolejnyWDniu. The returned int is
     * whatever getNextDay reports on the header reloaded after the update. That reload passes
     * release false, so the finally block stays the only release point. Failures are wrapped as
     * DaoException, as in activateDokWithNextDay.
     */
    public static int activateDokById(Integer dokId, DbConnection connection, boolean releaseConn) throws DaoException {
        try {
            String sql = "Update Dok set Zmiana=GETDATE(), Aktywny = 1 where dokid =:dokId";
            ArrayList params = new ArrayList();
            params.add(SqlParams.param("dokId", dokId));
            SqlParams.execute(connection, sql, params, "", false);
            return DocumentHeader.load(dokId.intValue(), connection, false).getNextDay();
        } catch (Throwable th) {
            throw new DaoException("[TPcmDok.activateDokById] " + th.getMessage(), th);
        } finally {
            if (releaseConn && connection != null) {
                connection.release();
            }
        }
    }

    /**
     * Writes the caller's day number as given, without comparing it with other documents of the
     * same date, stamps Zmiana and returns the same number. Errors are wrapped in DaoException.
     */
    public static int setNextDayNumber(Integer dokId, int kolejnyWDniu, DbConnection connection, boolean releaseConn) throws DaoException {
        try {
            String sql = "Update Dok SET KolejnyWDniu=:dKolejnyWDniu, Zmiana=GETDATE() WHERE dokid =:dokId";
            ArrayList params = new ArrayList();
            params.add(SqlParams.param("dokId", dokId));
            params.add(SqlParams.param("dKolejnyWDniu", kolejnyWDniu));
            SqlParams.execute(connection, sql, params, "", false);
            return kolejnyWDniu;
        } catch (Throwable th) {
            throw new DaoException("[TPcmDok.activateDokById] " + th.getMessage(), th);
        } finally {
            if (releaseConn && connection != null) {
                connection.release();
            }
        }
    }

    /**
     * Changes only UzId and leaves Zmiana as stored, so this edit alone does not make the document
     * newer for the Zmiana-based change queries below. Exceptions from execution propagate as
     * thrown.
     */
    public static void setDokUser(Integer dokId, Integer uzId, DbConnection connection, boolean releaseConn) throws DaoException {
        try {
            String sql = "Update Dok set UzId=:uzId where dokid =:dokId";
            ArrayList params = new ArrayList();
            params.add(SqlParams.param("dokId", dokId));
            params.add(SqlParams.param("uzId", uzId));
            SqlParams.execute(connection, sql, params, "", false);
        } finally {
            if (releaseConn && connection != null) {
                connection.release();
            }
        }
    }

    /**
     * Stamps Zmiana alone, which makes the document count as changed for the queries that filter
     * on Zmiana > :odDaty.
     */
    public static void touchDokChange(Integer dokId, DbConnection connection, boolean releaseConn) throws DaoException {
        try {
            String sql = "Update Dok set Zmiana=GETDATE() where dokid =:dokId";
            ArrayList params = new ArrayList();
            params.add(SqlParams.param("dokId", dokId));
            SqlParams.execute(connection, sql, params, "", false);
        } finally {
            if (releaseConn && connection != null) {
                connection.release();
            }
        }
    }

    /**
     * Sets DataDod to the given date and stamps Zmiana in the same statement, so the two never
     * drift apart.
     */
    public static void setDokDataDod(Integer dokId, Date date, DbConnection connection, boolean releaseConn) throws DaoException {
        try {
            String sql = "UPDATE Dok SET DataDod=:dataDod,Zmiana=GETDATE() WHERE dokid =:dokId";
            ArrayList params = new ArrayList();
            params.add(SqlParams.param("dokId", dokId));
            params.add(SqlParams.param("dataDod", date));
            SqlParams.execute(connection, sql, params, "", false);
        } finally {
            if (releaseConn && connection != null) {
                connection.release();
            }
        }
    }

    /**
     * Writes NrDok without stamping Zmiana, so like setDokUser it does not by itself surface the
     * document to the change queries. In this signature the connection comes before nrDok.
     */
    public static void setDokNumber(Integer dokId, DbConnection connection, String nrDok, boolean releaseConn) throws DaoException {
        try {
            String sql = "Update Dok set NrDok=:dokNr where dokid =:dokId";
            ArrayList params = new ArrayList();
            params.add(SqlParams.param("dokId", dokId));
            params.add(SqlParams.param("dokNr", nrDok));
            SqlParams.execute(connection, sql, params, "", false);
        } finally {
            if (releaseConn && connection != null) {
                connection.release();
            }
        }
    }

    /**
     * queryOne receives releaseConn and handles the release itself. The result is the single row
     * mapped by DokRowMapper(true); findOrCreateKasaDok uses this method to return a newly
     * inserted document in that shape.
     */
    public static DbRecord loadDokById(Integer dokId, DbConnection connection, boolean releaseConn) {
        ArrayList params = QueryHelper.newList();
        params.add(QueryHelper.param(1, dokId));
        return QueryHelper.queryOne(connection, selectDokByIdQuery(), params, new DokRowMapper(true), releaseConn);
    }

    /**
     * A null mapper leaves the row in the query layer's default form, holding only dokid and
     * typdok.
     */
    public static DbRecord loadDokTypeById(Integer dokId, DbConnection connection, boolean releaseConn) {
        ArrayList params = QueryHelper.newList();
        params.add(QueryHelper.param(1, dokId));
        return QueryHelper.queryOne(connection, selectDokIdTypeQuery(), params, null, releaseConn);
    }

    /**
     * Returns an empty STRUCT list without running the query when DokAccessCheck.check fails;
     * releaseConn is handed to that check. Otherwise it copies every row of selectAsortNamesQuery
     * for this till and document into the list. The result set is closed in finally even if
     * copying a row fails. Releasing the connection is left to SqlParams.query through
     * releaseConn.
     */
    public static JsonValue loadVatRates(DbConnection connection, int kasaId, int dokId, boolean releaseConn) throws DaoException {
        if (!DokAccessCheck.check(connection, releaseConn)) {
            return new DataList(DataListType.STRUCT);
        }
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("kasaId", kasaId));
        params.add(SqlParams.param("dokId", dokId));
        DataList dataList = new DataList(DataListType.STRUCT);
        DbResultSet rows = SqlParams.query(connection, selectAsortNamesQuery(), params, null, releaseConn);
        try {
            while (rows.next()) {
                dataList.add(rows.current());
            }
        } finally {
            rows.close();
        }
        return dataList;
    }

    public static int nextDayNumberForDate(DateValue dateValue, DbConnection connection, boolean releaseConn) {
        String sql = "Select MAX(kolejnywdniu) as max from Dok WHERE Data=?";
        ArrayList params = QueryHelper.newList();
        params.add(QueryHelper.param(1, dateValue));
        // An aggregate query returns one row even with no matches, and MAX is NULL when no
        // document has this Data, giving 1. Example: numbers 1, 2 and 5 on the date give 6,
        // because only the maximum counts and gaps are not reused.
        Integer max = QueryHelper.queryOne(connection, sql, params, null, releaseConn).getInt("max");
        if (max == null) {
            return 1;
        }
        return max.intValue() + 1;
    }

    public static int nextDayNumberForDok(int dokId, DbConnection connection, boolean releaseConn) {
        // The subquery takes Data from the given document. If no document has that DokId the
        // subquery yields NULL, Data = NULL matches nothing, MAX is NULL and the method returns 1.
        String sql = "Select MAX(kolejnywdniu) as max from Dok WHERE Data=(select Data from Dok where DokId=:dDokId)";
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("dDokId", dokId));
        DbRecord row = SqlParams.queryOne(connection, sql, params, null, releaseConn);
        Integer max = row.getInt("max");
        if (max == null) {
            return 1;
        }
        return max.intValue() + 1;
    }

    private static String selectSaleDokIdQuery() {
        // Matches the id only when TypDok is 70 or 54, so isSaleDok returns false both for a
        // missing document and for one of any other type.
        return "SELECT dokid FROM Dok WHERE dokid = ? and ( typdok=70 OR typdok=54)";
    }

    public static boolean isSaleDok(Integer dokId, DbConnection connection, boolean releaseConn) {
        ArrayList params = QueryHelper.newList();
        params.add(QueryHelper.param(1, dokId));
        // A null from queryOne means no row matched; any returned row means the document exists
        // with one of the two types.
        if (QueryHelper.queryOne(connection, selectSaleDokIdQuery(), params, QueryHelper.defaultMapper(), releaseConn) == null) {
            return false;
        }
        return true;
    }

    /**
     * Builds one INSERT or UPDATE from dbRecord and returns the int that executeInsert yields for
     * keyName; findOrCreateKasaDok uses it as the new DokId. A DokId key with a non-null value
     * selects the update path, and otherwise a new row is inserted. NrDok always comes from the
     * nrDok argument, never from the record. Absent keys take defaults: UzId, MagId, Aktywny,
     * CenySpBrutto and PoziomCen default to 1, the three dates to the current time, and
     * KolejnyWDniu and the rest to 0.
     */
    public static int saveDok(DbRecord dbRecord, String nrDok, DbConnection connection, String keyName, boolean releaseConn, AppLogger appLogger) throws DaoException {
        Integer dokId = null;
        if (dbRecord.has("DokId")) {
            dokId = dbRecord.getInt("DokId");
        }
        Integer uzId = 1;
        if (dbRecord.has("UzId")) {
            uzId = dbRecord.getInt("UzId");
        }
        Integer magId = 1;
        if (dbRecord.has("MagId")) {
            magId = dbRecord.getInt("MagId");
        }
        // Each of the three dates defaults to the current moment as a Timestamp, time of day
        // included, and each comes from its own DateUtil.now() call.
        Date data = new Timestamp(DateUtil.now().toDate().getTime());
        if (dbRecord.has("Data")) {
            data = dbRecord.getDate("Data");
        }
        Date dataDod = new Timestamp(DateUtil.now().toDate().getTime());
        if (dbRecord.has("DataDod")) {
            dataDod = dbRecord.getDate("DataDod");
        }
        Date dataPom = new Timestamp(DateUtil.now().toDate().getTime());
        if (dbRecord.has("DataPom")) {
            dataPom = dbRecord.getDate("DataPom");
        }
        // Primitive int locals unbox getInt's Integer, so for them a present key must hold a
        // value. UzId, MagId and Param3 are Integer and can carry a null through to binding.
        int typDok = 0;
        if (dbRecord.has("TypDok")) {
            typDok = dbRecord.getInt("TypDok");
        }
        int aktywny = 1;
        if (dbRecord.has("Aktywny")) {
            aktywny = dbRecord.getInt("Aktywny");
        }
        int opcja1 = 0;
        if (dbRecord.has("Opcja1")) {
            opcja1 = dbRecord.getInt("Opcja1");
        }
        int opcja2 = 0;
        if (dbRecord.has("Opcja2")) {
            opcja2 = dbRecord.getInt("Opcja2");
        }
        int opcja3 = 0;
        if (dbRecord.has("Opcja3")) {
            opcja3 = dbRecord.getInt("Opcja3");
        }
        int opcja4 = 0;
        if (dbRecord.has("Opcja4")) {
            opcja4 = dbRecord.getInt("Opcja4");
        }
        int opcja5 = 0;
        // For Opcja5 to Opcja12, Param5, Param6, Kwota11 and Kwota12, a present key with a null
        // value is treated like a missing key and keeps the default 0.
        if (dbRecord.has("Opcja5") && dbRecord.getValue("Opcja5") != null) {
            opcja5 = dbRecord.getInt("Opcja5");
        }
        int opcja6 = 0;
        if (dbRecord.has("Opcja6") && dbRecord.getValue("Opcja6") != null) {
            opcja6 = dbRecord.getInt("Opcja6");
        }
        int opcja7 = 0;
        if (dbRecord.has("Opcja7") && dbRecord.getValue("Opcja7") != null) {
            opcja7 = dbRecord.getInt("Opcja7");
        }
        int opcja8 = 0;
        if (dbRecord.has("Opcja8") && dbRecord.getValue("Opcja8") != null) {
            opcja8 = dbRecord.getInt("Opcja8");
        }
        int opcja9 = 0;
        if (dbRecord.has("Opcja9") && dbRecord.getValue("Opcja9") != null) {
            opcja9 = dbRecord.getInt("Opcja9");
        }
        int opcja10 = 0;
        if (dbRecord.has("Opcja10") && dbRecord.getValue("Opcja10") != null) {
            opcja10 = dbRecord.getInt("Opcja10");
        }
        int opcja11 = 0;
        if (dbRecord.has("Opcja11") && dbRecord.getValue("Opcja11") != null) {
            opcja11 = dbRecord.getInt("Opcja11");
        }
        int opcja12 = 0;
        if (dbRecord.has("Opcja12") && dbRecord.getValue("Opcja12") != null) {
            opcja12 = dbRecord.getInt("Opcja12");
        }
        int cenyZakBrutto = 0;
        if (dbRecord.has("CenyZakBrutto")) {
            cenyZakBrutto = dbRecord.getInt("CenyZakBrutto");
        }
        int cenySpBrutto = 1;
        if (dbRecord.has("CenySpBrutto")) {
            cenySpBrutto = dbRecord.getInt("CenySpBrutto");
        }
        int formaPlat = 0;
        if (dbRecord.has("FormaPlat")) {
            formaPlat = dbRecord.getInt("FormaPlat");
        }
        int terminPlat = 0;
        if (dbRecord.has("TerminPlat")) {
            terminPlat = dbRecord.getInt("TerminPlat");
        }
        int poziomCen = 1;
        if (dbRecord.has("PoziomCen")) {
            poziomCen = dbRecord.getInt("PoziomCen");
        }
        // RabatProc and the amounts below use the same conversions as updateDokFromRecord, so both
        // writers transform a given input the same way.
        BigDecimal rabatProc = BigDecimal.ZERO;
        if (dbRecord.has("RabatProc")) {
            rabatProc = DecimalConverter.toPercent(dbRecord.getDecimal("RabatProc"), appLogger);
        }
        BigDecimal netto = BigDecimal.ZERO;
        if (dbRecord.has("Netto")) {
            netto = DecimalConverter.toAmount(dbRecord.getDecimal("Netto"), appLogger);
        }
        BigDecimal podatek = BigDecimal.ZERO;
        if (dbRecord.has("Podatek")) {
            podatek = DecimalConverter.toAmount(dbRecord.getDecimal("Podatek"), appLogger);
        }
        BigDecimal nettoUslugi = BigDecimal.ZERO;
        if (dbRecord.has("NettoUslugi")) {
            nettoUslugi = DecimalConverter.toAmount(dbRecord.getDecimal("NettoUslugi"), appLogger);
        }
        BigDecimal podatekUslugi = BigDecimal.ZERO;
        if (dbRecord.has("PodatekUslugi")) {
            podatekUslugi = DecimalConverter.toAmount(dbRecord.getDecimal("PodatekUslugi"), appLogger);
        }
        BigDecimal nettoDet = BigDecimal.ZERO;
        if (dbRecord.has("NettoDet")) {
            nettoDet = DecimalConverter.toAmount(dbRecord.getDecimal("NettoDet"), appLogger);
        }
        BigDecimal podatekDet = BigDecimal.ZERO;
        if (dbRecord.has("PodatekDet")) {
            podatekDet = DecimalConverter.toAmount(dbRecord.getDecimal("PodatekDet"), appLogger);
        }
        BigDecimal nettoDetUslugi = BigDecimal.ZERO;
        if (dbRecord.has("NettoDetUslugi")) {
            nettoDetUslugi = DecimalConverter.toAmount(dbRecord.getDecimal("NettoDetUslugi"), appLogger);
        }
        BigDecimal podatekDetUslugi = BigDecimal.ZERO;
        if (dbRecord.has("PodatekDetUslugi")) {
            podatekDetUslugi = DecimalConverter.toAmount(dbRecord.getDecimal("PodatekDetUslugi"), appLogger);
        }
        BigDecimal nettoMag = BigDecimal.ZERO;
        if (dbRecord.has("NettoMag")) {
            nettoMag = DecimalConverter.toAmount(dbRecord.getDecimal("NettoMag"), appLogger);
        }
        BigDecimal podatekMag = BigDecimal.ZERO;
        if (dbRecord.has("PodatekMag")) {
            podatekMag = DecimalConverter.toAmount(dbRecord.getDecimal("PodatekMag"), appLogger);
        }
        BigDecimal nettoMagUslugi = BigDecimal.ZERO;
        if (dbRecord.has("NettoMagUslugi")) {
            nettoMagUslugi = DecimalConverter.toAmount(dbRecord.getDecimal("NettoMagUslugi"), appLogger);
        }
        BigDecimal podatekMagUslugi = BigDecimal.ZERO;
        if (dbRecord.has("PodatekMagUslugi")) {
            podatekMagUslugi = DecimalConverter.toAmount(dbRecord.getDecimal("PodatekMagUslugi"), appLogger);
        }
        BigDecimal razem = BigDecimal.ZERO;
        if (dbRecord.has("Razem")) {
            razem = DecimalConverter.toAmount(dbRecord.getDecimal("Razem"), appLogger);
        }
        BigDecimal doZaplaty = BigDecimal.ZERO;
        if (dbRecord.has("DoZaplaty")) {
            doZaplaty = DecimalConverter.toAmount(dbRecord.getDecimal("DoZaplaty"), appLogger);
        }
        BigDecimal zaplacono = BigDecimal.ZERO;
        if (dbRecord.has("Zaplacono")) {
            zaplacono = DecimalConverter.toAmount(dbRecord.getDecimal("Zaplacono"), appLogger);
        }
        BigDecimal kwota1 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota1")) {
            kwota1 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota1"), appLogger);
        }
        BigDecimal kwota2 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota2")) {
            kwota2 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota2"), appLogger);
        }
        BigDecimal kwota3 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota3")) {
            kwota3 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota3"), appLogger);
        }
        BigDecimal kwota4 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota4")) {
            kwota4 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota4"), appLogger);
        }
        BigDecimal kwota5 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota5")) {
            kwota5 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota5"), appLogger);
        }
        BigDecimal kwota6 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota6")) {
            kwota6 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota6"), appLogger);
        }
        BigDecimal kwota7 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota7")) {
            kwota7 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota7"), appLogger);
        }
        BigDecimal kwota8 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota8")) {
            kwota8 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota8"), appLogger);
        }
        BigDecimal kwota9 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota9")) {
            kwota9 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota9"), appLogger);
        }
        BigDecimal kwota10 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota10")) {
            kwota10 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota10"), appLogger);
        }
        int param1 = 0;
        if (dbRecord.has("Param1")) {
            param1 = dbRecord.getInt("Param1");
        }
        int param2 = 0;
        if (dbRecord.has("Param2")) {
            param2 = dbRecord.getInt("Param2");
        }
        Integer param3 = 0;
        if (dbRecord.has("Param3")) {
            param3 = dbRecord.getInt("Param3");
        }
        int param4 = 0;
        if (dbRecord.has("Param4")) {
            param4 = dbRecord.getInt("Param4");
        }
        int param5 = 0;
        if (dbRecord.has("Param5") && dbRecord.getValue("Param5") != null) {
            param5 = dbRecord.getInt("Param5");
        }
        int param6 = 0;
        if (dbRecord.has("Param6") && dbRecord.getValue("Param6") != null) {
            param6 = dbRecord.getInt("Param6");
        }
        int eksportFK = 0;
        if (dbRecord.has("EksportFK")) {
            eksportFK = dbRecord.getInt("EksportFK");
        }
        // KolejnyWDniu is read on both paths but bound only on insert; an update keeps the stored
        // day number.
        int kolejnyWDniu = 0;
        if (dbRecord.has("KolejnyWDniu")) {
            kolejnyWDniu = dbRecord.getInt("KolejnyWDniu");
        }
        BigDecimal kwota11 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota11") && dbRecord.getValue("Kwota11") != null) {
            kwota11 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota11"), appLogger);
        }
        BigDecimal kwota12 = BigDecimal.ZERO;
        if (dbRecord.has("Kwota12") && dbRecord.getValue("Kwota12") != null) {
            kwota12 = DecimalConverter.toAmount(dbRecord.getDecimal("Kwota12"), appLogger);
        }
        // Each value gets an explicit 1-based position computed from the previous one. The
        // positions therefore stay consecutive and must follow the column order of buildSaveDokSql
        // exactly, and a new column has to be added at the same spot in both.
        ArrayList params = QueryHelper.newList();
        int uzIdIndex = 1;
        params.add(QueryHelper.param(uzIdIndex, uzId));
        int magIdIndex = uzIdIndex + 1;
        params.add(QueryHelper.param(magIdIndex, magId));
        int dataIndex = magIdIndex + 1;
        params.add(QueryHelper.param(dataIndex, data));
        // KolejnyWDniu is only part of the insert, right after Data
        if (dokId == null) {
            // Shifting dataIndex moves every later position up by one on insert. Example: DataDod
            // binds at 5 on insert but at 4 on update, and Opcja4 at 13 against 12.
            dataIndex++;
            params.add(QueryHelper.param(dataIndex, kolejnyWDniu));
        }
        int dataDodIndex = dataIndex + 1;
        params.add(QueryHelper.param(dataDodIndex, dataDod));
        int dataPomIndex = dataDodIndex + 1;
        params.add(QueryHelper.param(dataPomIndex, dataPom));
        int nrDokIndex = dataPomIndex + 1;
        params.add(QueryHelper.param(nrDokIndex, nrDok));
        int typDokIndex = nrDokIndex + 1;
        params.add(QueryHelper.param(typDokIndex, typDok));
        int aktywnyIndex = typDokIndex + 1;
        params.add(QueryHelper.param(aktywnyIndex, aktywny));
        int opcja1Index = aktywnyIndex + 1;
        params.add(QueryHelper.param(opcja1Index, opcja1));
        int opcja2Index = opcja1Index + 1;
        params.add(QueryHelper.param(opcja2Index, opcja2));
        int opcja3Index = opcja2Index + 1;
        params.add(QueryHelper.param(opcja3Index, opcja3));
        int opcja4Index = opcja3Index + 1;
        params.add(QueryHelper.param(opcja4Index, opcja4));
        int nextIndex = opcja4Index + 1;
        // The flags are read once, and the same locals are passed to buildSaveDokSql below, so
        // placeholders and bound values are counted from one decision. Example: with only the
        // Opcja5 group on an update, Opcja5 to Opcja8 take positions 13 to 16 and CenyZakBrutto
        // takes 17.
        boolean opcje5To8 = DocumentHeader.hasOpcje5To8();
        if (opcje5To8) {
            params.add(QueryHelper.param(nextIndex, opcja5));
            int opcja6Index = nextIndex + 1;
            params.add(QueryHelper.param(opcja6Index, opcja6));
            int opcja7Index = opcja6Index + 1;
            params.add(QueryHelper.param(opcja7Index, opcja7));
            int opcja8Index = opcja7Index + 1;
            params.add(QueryHelper.param(opcja8Index, opcja8));
            nextIndex = opcja8Index + 1;
        }
        boolean opcje9To12 = DocumentHeader.hasOpcje9To12();
        if (opcje9To12) {
            params.add(QueryHelper.param(nextIndex, opcja9));
            int opcja10Index = nextIndex + 1;
            params.add(QueryHelper.param(opcja10Index, opcja10));
            int opcja11Index = opcja10Index + 1;
            params.add(QueryHelper.param(opcja11Index, opcja11));
            int opcja12Index = opcja11Index + 1;
            params.add(QueryHelper.param(opcja12Index, opcja12));
            nextIndex = opcja12Index + 1;
        }
        params.add(QueryHelper.param(nextIndex, cenyZakBrutto));
        int cenySpBruttoIndex = nextIndex + 1;
        params.add(QueryHelper.param(cenySpBruttoIndex, cenySpBrutto));
        int formaPlatIndex = cenySpBruttoIndex + 1;
        params.add(QueryHelper.param(formaPlatIndex, formaPlat));
        int terminPlatIndex = formaPlatIndex + 1;
        params.add(QueryHelper.param(terminPlatIndex, terminPlat));
        int poziomCenIndex = terminPlatIndex + 1;
        params.add(QueryHelper.param(poziomCenIndex, poziomCen));
        int rabatProcIndex = poziomCenIndex + 1;
        params.add(QueryHelper.param(rabatProcIndex, rabatProc));
        int nettoIndex = rabatProcIndex + 1;
        params.add(QueryHelper.param(nettoIndex, netto));
        int podatekIndex = nettoIndex + 1;
        params.add(QueryHelper.param(podatekIndex, podatek));
        int nettoUslugiIndex = podatekIndex + 1;
        params.add(QueryHelper.param(nettoUslugiIndex, nettoUslugi));
        int podatekUslugiIndex = nettoUslugiIndex + 1;
        params.add(QueryHelper.param(podatekUslugiIndex, podatekUslugi));
        int nettoDetIndex = podatekUslugiIndex + 1;
        params.add(QueryHelper.param(nettoDetIndex, nettoDet));
        int podatekDetIndex = nettoDetIndex + 1;
        params.add(QueryHelper.param(podatekDetIndex, podatekDet));
        int nettoDetUslugiIndex = podatekDetIndex + 1;
        params.add(QueryHelper.param(nettoDetUslugiIndex, nettoDetUslugi));
        int podatekDetUslugiIndex = nettoDetUslugiIndex + 1;
        params.add(QueryHelper.param(podatekDetUslugiIndex, podatekDetUslugi));
        int nettoMagIndex = podatekDetUslugiIndex + 1;
        params.add(QueryHelper.param(nettoMagIndex, nettoMag));
        int podatekMagIndex = nettoMagIndex + 1;
        params.add(QueryHelper.param(podatekMagIndex, podatekMag));
        int nettoMagUslugiIndex = podatekMagIndex + 1;
        params.add(QueryHelper.param(nettoMagUslugiIndex, nettoMagUslugi));
        int podatekMagUslugiIndex = nettoMagUslugiIndex + 1;
        params.add(QueryHelper.param(podatekMagUslugiIndex, podatekMagUslugi));
        int razemIndex = podatekMagUslugiIndex + 1;
        params.add(QueryHelper.param(razemIndex, razem));
        int doZaplatyIndex = razemIndex + 1;
        params.add(QueryHelper.param(doZaplatyIndex, doZaplaty));
        int zaplaconoIndex = doZaplatyIndex + 1;
        params.add(QueryHelper.param(zaplaconoIndex, zaplacono));
        int kwota1Index = zaplaconoIndex + 1;
        params.add(QueryHelper.param(kwota1Index, kwota1));
        int kwota2Index = kwota1Index + 1;
        params.add(QueryHelper.param(kwota2Index, kwota2));
        int kwota3Index = kwota2Index + 1;
        params.add(QueryHelper.param(kwota3Index, kwota3));
        int kwota4Index = kwota3Index + 1;
        params.add(QueryHelper.param(kwota4Index, kwota4));
        int kwota5Index = kwota4Index + 1;
        params.add(QueryHelper.param(kwota5Index, kwota5));
        int kwota6Index = kwota5Index + 1;
        params.add(QueryHelper.param(kwota6Index, kwota6));
        int kwota7Index = kwota6Index + 1;
        params.add(QueryHelper.param(kwota7Index, kwota7));
        int kwota8Index = kwota7Index + 1;
        params.add(QueryHelper.param(kwota8Index, kwota8));
        int kwota9Index = kwota8Index + 1;
        params.add(QueryHelper.param(kwota9Index, kwota9));
        int kwota10Index = kwota9Index + 1;
        params.add(QueryHelper.param(kwota10Index, kwota10));
        int param1Index = kwota10Index + 1;
        params.add(QueryHelper.param(param1Index, param1));
        int param2Index = param1Index + 1;
        params.add(QueryHelper.param(param2Index, param2));
        int param3Index = param2Index + 1;
        params.add(QueryHelper.param(param3Index, param3));
        int param4Index = param3Index + 1;
        params.add(QueryHelper.param(param4Index, param4));
        int eksportFKIndex = param4Index + 1;
        params.add(QueryHelper.param(eksportFKIndex, eksportFK));
        // Zmiana sits between EksportFK and Kwota11 in the insert column list but is filled by
        // getdate(), so binding goes straight from EksportFK to Kwota11.
        int kwota11Index = eksportFKIndex + 1;
        params.add(QueryHelper.param(kwota11Index, kwota11));
        int kwota12Index = kwota11Index + 1;
        params.add(QueryHelper.param(kwota12Index, kwota12));
        int param5Index = kwota12Index + 1;
        params.add(QueryHelper.param(param5Index, param5));
        int param6Index = param5Index + 1;
        params.add(QueryHelper.param(param6Index, param6));
        // DokId is bound last and only for the update, matching the trailing WHERE DokId=? of that
        // statement.
        int dokIdIndex = param6Index + 1;
        if (dokId != null) {
            params.add(QueryHelper.param(dokIdIndex, dokId));
        }
        // releaseConn is passed through, so executeInsert is the only place where this method can
        // release the connection.
        return QueryHelper.executeInsert(connection, buildSaveDokSql(dokId, opcje5To8, opcje9To12), params, keyName, releaseConn);
    }

    /**
     * Finds or creates the active type-20 document for this till and date, then attaches its
     * PozDok positions under the key towary. Every inner call gets release false, so one
     * connection spans the lookup, a possible insert and the positions query. Only this method's
     * finally releases it, when releaseConn is set. DaoException and SqlRecordException become
     * ServiceException with the message and cause kept.
     */
    public static DbRecord buildDokWithItems(int kasaId, DateValue dateValue, DbConnection connection, String keyName, boolean releaseConn, AppLogger appLogger) throws ServiceException {
        try {
            DbRecord dok = findOrCreateKasaDok(20, kasaId, dateValue, true, connection, keyName, appLogger);
            DataList towary = new DataList(DataListType.STRUCT);
            // The positions are copied row by row into a STRUCT list before the result set is
            // closed.
            DbResultSet positions = PozDokDao.findPositionsByDokId(dok.getInt("dokid").intValue(), connection, false);
            while (positions.next()) {
                towary.add(positions.current());
            }
            positions.close();
            DataRecord dataRecord = new DataRecord();
            dataRecord.put("towary", towary);
            return JsonResponse.build(dok, dataRecord);
        } catch (DaoException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (SqlRecordException e2) {
            throw new ServiceException(e2.getMessage(), e2);
        } finally {
            if (releaseConn) {
                connection.release();
            }
        }
    }

    /**
     * Same find-or-create step as buildDokWithItems but for type 52, followed by three lists
     * stored under koszyki, stawkiVat and waluty. Failures from the data layer are rethrown as
     * ReportException with the cause kept, and the connection is released once in finally when
     * releaseConn is set.
     */
    public static DbRecord buildDokWithDayData(int kasaId, DateValue dateValue, boolean withVatRates, DbConnection connection, String keyName, boolean releaseConn, AppLogger appLogger) throws ReportException {
        try {
            DbRecord dok = findOrCreateKasaDok(52, kasaId, dateValue, true, connection, keyName, appLogger);
            int dokId = dok.getInt("dokid");
            DataList koszyki = new DataList(DataListType.STRUCT);
            // hourly texts are stored under meanings 40..63
            for (int meaning = 40; meaning < 64; meaning++) {
                // One lookup per meaning, 24 in total. A missing text is skipped, so koszyki holds
                // only the hours that have one, in ascending order. Example: meaning 53 becomes
                // godzina 13.
                DbRecord hourText = HourDokQuery.find(dokId, meaning, connection, false);
                if (hourText != null) {
                    DataRecord dataRecord = new DataRecord();
                    dataRecord.put("tekst", hourText.getString("tekst"));
                    dataRecord.put("godzina", Integer.valueOf(meaning - 40));
                    koszyki.add(dataRecord);
                }
            }
            // With withVatRates false this stays an empty list, so stawkiVat is always present in
            // the result.
            JsonValue stawkiVat = new DataList(DataListType.STRUCT);
            if (withVatRates) {
                stawkiVat = DokVatRateQuery.load(dokId, connection, false);
            }
            DataList waluty = new DataList(DataListType.STRUCT);
            // Rates are read for the same document, and the result set is closed after the loop.
            DbResultSet rates = CurrencyRateQuery.query(Integer.valueOf(dokId), connection, false);
            while (rates.next()) {
                waluty.add(rates.current());
            }
            rates.close();
            DataRecord lists = new DataRecord();
            lists.put("koszyki", koszyki);
            lists.put("stawkiVat", stawkiVat);
            lists.put("waluty", waluty);
            return JsonResponse.build(dok, lists);
        } catch (DaoException e) {
            throw new ReportException(e.getMessage(), e);
        } catch (SqlRecordException e2) {
            throw new ReportException(e2.getMessage(), e2);
        } finally {
            if (releaseConn) {
                connection.release();
            }
        }
    }

    /**
     * Looks up documents of the given type, date and till through the dokkasa link and decides by
     * count. One row is returned, none triggers creation, and more than one raises DaoException
     * naming the type and the date as dd.MM.yyyy. With onlyActive the search ignores rows whose
     * Aktywny is not 1. Every call inside passes release false, so the caller owns the connection.
     */
    private static DbRecord findOrCreateKasaDok(int typDok, int kasaId, DateValue dateValue, boolean onlyActive, DbConnection connection, String keyName, AppLogger appLogger) throws DaoException, SqlRecordException {
        String sql = "SELECT * from dok D join dokkasa K ON (K.dokid=D.dokid) WHERE D.data = :data AND  D.typDok = :typdok AND kasaid = :kasaid";
        if (onlyActive) {
            sql = sql + " AND D.Aktywny = 1";
        }
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("data", dateValue));
        params.add(SqlParams.param("typdok", typDok));
        params.add(SqlParams.param("kasaid", kasaId));
        DbResultSet rows = SqlParams.query(connection, sql, params, new DokRowMapper(false), false);
        int count = 0;
        DbRecord dbRecord = null;
        // All rows are read to count them; with exactly one, the last row kept is that row.
        while (rows.next()) {
            dbRecord = rows.current();
            count++;
        }
        rows.close();
        if (count == 0) {
            // Creation needs an active till; otherwise DaoException reports the till id and
            // nothing is inserted.
            DbRecord kasa = KasaPosQuery.findActiveById(kasaId, connection, false);
            if (kasa == null) {
                throw new DaoException("Brak aktywnej kasy pos premium o identyfikatorze " + kasaId);
            }
            // The number comes from the counter for this type and the till's warehouse, with
            // sequence 0.
            String nrDok = buildDokNumber(connection, typDok, kasa.getInt("magid").intValue(), dateValue, kasa.getInt("Numer").intValue(), kasa.getString("stanowisko"), 0);
            DataRecord dataRecord = new DataRecord();
            // The day number is MAX+1 for the date, read in a separate statement before the
            // insert. All three dates are set to the requested day. The record has no DokId, so
            // saveDok takes the insert path. Aktywny is not set and defaults to 1 there, so the
            // new row matches the onlyActive search on the next call.
            dataRecord.put("KolejnyWDniu", Integer.valueOf(nextDayNumberForDate(dateValue, connection, false)));
            dataRecord.put("Data", dateValue.toDate());
            dataRecord.put("DataDod", dateValue.toDate());
            dataRecord.put("DataPom", dateValue.toDate());
            dataRecord.put("TypDok", Integer.valueOf(typDok));
            dataRecord.put("magid", kasa.getInt("magid"));
            dataRecord.put("uzid", Integer.valueOf(UserIdQuery.findUserId(connection, false)));
            int newDokId = saveDok(dataRecord, nrDok, connection, keyName, false, appLogger);
            // The new document is linked to the till and then reloaded with loadDokById, so the
            // caller receives the full stored Dok row rather than the values just sent.
            KasaDokLinker.link(kasaId, newDokId, connection, false);
            return loadDokById(Integer.valueOf(newDokId), connection, false);
        } else if (count == 1) {
            return dbRecord;
        } else {
            throw new DaoException("W bazie jest więcej niż jeden dokument typu " + typDok + " wystawiony w dniu " + dateValue.format("dd.MM.yyyy"));
        }
    }

    /**
     * Reads the counter row for typDok and magId. Its counter and countermag values, plus the
     * date, till number, stanowisko and seq, go into the formatter arguments. The number is then
     * formatted with the pattern stored in that row's format column, and the pattern decides which
     * of these appear.
     */
    private static String buildDokNumber(DbConnection connection, int typDok, int magId, DateValue dateValue, int kasaNumer, String stanowisko, int seq) throws DaoException {
        DbRecord counter = CounterQuery.find(connection, typDok, magId, true, false);
        NumberFormatArgs args = DokNumberFormatter.create();
        args.setCounter(counter.getInt("counter").intValue());
        args.setCounterMag(counter.getInt("countermag").intValue());
        args.setDate(dateValue);
        args.setNumber(Integer.valueOf(kasaNumer));
        args.setPlace(stanowisko);
        args.setSeq(seq);
        return DokNumberFormatter.format(counter.getString("format"), args);
    }

    /**
     * Returns DokId and Zmiana for documents changed after odDaty that are linked through DokKontr
     * to a Sklep with the given NrSklepu. typy filters by type, an optional start date narrows by
     * Data, and role limits by the rola of the warehouse's shop. zamknijPolaczenie is passed to
     * SqlParams.query as its release flag.
     */
    public static DbResultSet queryDokChangedSinceByFilter(DbConnection connection, int nrSklepu, int[] typy, DateValue odDaty, DateValue startPierwszejWymianyDanych, RoleFilter role, boolean zamknijPolaczenie) {
        String rola;
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("odDaty", odDaty));
        params.add(SqlParams.param("NrSklepu", nrSklepu));
        StringBuffer sql = new StringBuffer("Select DokId, Zmiana From Dok ").append(" Where Zmiana > :odDaty ");
        // Types are ORed within one group. For example, {6, 7} gives "and ( TypDok = :TypDok0 OR
        // TypDok = :TypDok1 )". An empty array adds no type filter.
        for (int i = 0; i < typy.length; i++) {
            sql.append(i == 0 ? " and ( TypDok = :TypDok" : " OR TypDok = :TypDok").append(i);
            params.add(SqlParams.param("TypDok" + i, typy[i]));
        }
        if (typy.length > 0) {
            sql.append(" ) ");
        }
        // The shop condition applies in every case: only documents with a DokKontr row whose
        // KontrId is a SklepId of the given NrSklepu are returned.
        sql.append(" and dokId in (select DokId from DokKontr where KontrId in ( select SklepId from Sklep where NrSklepu = :NrSklepu))");
        // The start-date filter applies only when a start is given, odDaty is strictly after it,
        // and the first type is 6 or 49. The check reads typy[0], so typy must not be empty once
        // the first two conditions hold. Example: typy {6, 7} with odDaty after the start adds
        // Data >= start, while {7, 6} does not.
        if (startPierwszejWymianyDanych != null && odDaty.compareTo(startPierwszejWymianyDanych) > 0) {
            if (typy[0] == 6 || typy[0] == 49) {
                params.add(SqlParams.param("StartPierwszejWymianyDanych", startPierwszejWymianyDanych.toSqlDate()));
                sql.append(" AND dok.Data >=:StartPierwszejWymianyDanych ");
            }
        }
        // DIFFERENT keeps warehouses of shops whose rola is not 2 and ONLY keeps those whose rola
        // is 2. Any other value, null included, adds no role filter.
        if (role == RoleFilter.DIFFERENT) {
            rola = "<>2";
        } else if (role == RoleFilter.ONLY) {
            rola = "=2";
        } else {
            rola = null;
        }
        if (rola != null) {
            // The role condition is appended as literal text, since the two variants differ only
            // in the operator.
            sql.append(" and magid in (select magid from Sklep where rola" + rola + ") ");
        }
        return SqlParams.query(connection, sql.toString(), params, new DokChangeMapper(), zamknijPolaczenie);
    }

    /**
     * Returns DokId and Zmiana for documents changed after oDaty, optionally limited to one
     * warehouse. The typDok array chooses between two queries: any 9 in it switches to the type-9
     * query, and otherwise the types are ORed. The array's length is read first, so a null typDok
     * throws before any SQL is built. zamknacPolaczenie is the release flag handed to
     * SqlParams.query.
     */
    public static DbResultSet queryDokChangedSinceByTypes(DbConnection connection, int nrMagazynu, int[] typDok, DateValue oDaty, DateValue odDatyRDP, boolean zamknacPolaczenie) {
        String sql;
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("odDaty", oDaty));
        boolean hasTyp9 = false;
        for (int i = 0; i < typDok.length; i++) {
            if (typDok[i] == 9) {
                hasTyp9 = true;
            }
        }
        // When 9 is present, every other type in the array is ignored and the start-date filter is
        // never added. Example: {2, 9} returns only type-9 documents. Documents with a TekstDok
        // entry of Znaczenie 119 and Tekst '0' are left out.
        if (hasTyp9) {
            String typ9Sql = "SELECT Dok.dokId, Zmiana FROM Dok WHERE Zmiana > :odDaty ";
            // The MagId filter applies only to a positive warehouse number; 0 or less searches all
            // warehouses.
            if (nrMagazynu > 0) {
                typ9Sql = typ9Sql + " AND Dok.MagId =:MagId ";
                params.add(SqlParams.param("MagId", nrMagazynu));
            }
            String typ9Only = typ9Sql + " and ( Dok.TypDok = 9  )";
            sql = typ9Only + " and (not  exists (select * from TekstDok where Znaczenie=119 and Tekst='0' and TekstDok.DokId = Dok.DokId)) ";
        } else {
            String select = "SELECT DokId,Zmiana FROM Dok WHERE ";
            sql = select + " Zmiana > :odDaty ";
            if (nrMagazynu > 0) {
                sql = sql + " AND MagId =:MagId ";
                params.add(SqlParams.param("MagId", nrMagazynu));
            }
            if (typDok != null && typDok.length > 0) {
                sql = sql + " AND ";
                for (int i = 0; i < typDok.length; i++) {
                    if (i == 0) {
                        sql = sql + " ( ";
                    }
                    if (i > 0) {
                        sql = sql + " OR ";
                    }
                    sql = sql + "TypDok = :TypDok" + i;
                    params.add(SqlParams.param("TypDok" + i, typDok[i]));
                }
                sql = sql + " ) ";
                // The start-date filter applies when odDatyRDP is given, oDaty is strictly after
                // it, and the first type is 16 or 4 or the array is exactly {2, 3, 6} in that
                // order. Example: {3, 2, 6} does not qualify. An empty array adds neither the type
                // group nor this filter.
                if (odDatyRDP != null && oDaty.compareTo(odDatyRDP) > 0
                        && (typDok[0] == 16 || typDok[0] == 4 || typDok.length == 3 && typDok[0] == 2 && typDok[1] == 3 && typDok[2] == 6)) {
                    params.add(SqlParams.param("StartPierwszejWymianyDanych", odDatyRDP.toSqlDate()));
                    sql = sql + " AND dok.Data >=:StartPierwszejWymianyDanych ";
                }
            }
        }
        return SqlParams.query(connection, sql, params, new DokChangeMapper(), zamknacPolaczenie);
    }

    /**
     * Binds nrDok to DokId and returns that document's Zmiana as a DateValue, or null when no row
     * exists. disconnectOnFinished is the release flag of queryOne.
     */
    public static DateValue getDokDate(DbConnection connection, int nrDok, boolean disconnectOnFinished) {
        ArrayList params = SqlParams.newList();
        String sql = "SELECT DokId,Zmiana FROM Dok WHERE DokId =:DokId ";
        params.add(SqlParams.param("DokId", nrDok));
        DbRecord dbRecord = SqlParams.queryOne(connection, sql, params, new DokChangeMapper(), disconnectOnFinished);
        if (dbRecord == null) {
            return null;
        }
        return DateUtil.toDateValue(dbRecord.getDate("Zmiana"));
    }

    /**
     * Lists the ids of one type in ascending order, optionally for one user, with dokid as an
     * exclusive lower bound. Example: dokid 100 yields ids from 101 upward, so with the ORDER BY a
     * caller can continue after the last id it saw. The query itself runs with release false, and
     * closeConnection is applied in finally once the result set is returned or the query fails.
     */
    public static DbResultSet queryDokIdsByType(int typdok, Integer uzid, Integer dokid, DbConnection connection, boolean closeConnection) {
        ArrayList params = SqlParams.newList();
        params.add(SqlParams.param("typdok", typdok));
        String sql = "SELECT dokid FROM Dok WHERE typdok = :typdok";
        if (uzid != null) {
            sql += " AND uzid = :uzid";
            params.add(SqlParams.param("uzid", uzid));
        }
        if (dokid != null) {
            sql += " AND dokid > :dokid";
            params.add(SqlParams.param("dokid", dokid));
        }
        String orderedSql = sql + " ORDER BY dokid";
        try {
            return SqlParams.query(connection, orderedSql, params, SqlParams.columnMapper("dokid", "dokid"), false);
        } finally {
            if (closeConnection) {
                connection.release();
            }
        }
    }
}
