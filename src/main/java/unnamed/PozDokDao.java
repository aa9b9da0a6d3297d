/*
 * Reads and writes the line items of a document held in the PozDok table, through static methods
 * with no per-call state. The positional queries share a column list built by buildSelectSql and
 * differ only in their WHERE clause. Calls through QueryHelper bind parameters by 1-based index,
 * while calls through SqlParams bind them by :name, so each SQL string must match the helper that
 * runs it. Write methods take a DbRecord and use only the fields that dr.has reports. The
 * closeConnection flag decides whether the connection is released once the call ends.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * DAO dla tabeli PozDok.
 */
public class PozDokDao {

	/**
	 * When true, buildSelectSql adds a pmid column, taken as the largest pmid in RozPrtMag for the
	 * same dokid, kolejnosc and towid with znaczenie=0; every query built from buildSelectSql then
	 * returns that column.
	 */
	private static boolean includePmid = false;

	private static String buildSelectSql(boolean includeTekst) {
		String query = " SELECT dokid,kolejnosc,nrpozycji,towid,typpoz,iloscplus, iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab, "
				+ "rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru, ilewzgrzewce,stawkadod,netto,podatek, ";
		if (includePmid) query += " (select max(pmid) from RozPrtMag rpm where rpm.dokid=pozdok.dokid and rpm.kolejnosc=pozdok.kolejnosc and rpm.towid=pozdok.towid and rpm.znaczenie=0) as pmid, ";
		if (includeTekst) query += "  (select tekst from TekstPoz where TekstPoz.dokid=pozdok.dokid and Tekstpoz.Kolejnosc=pozdok.kolejnosc and TekstPoz.Znaczenie=5) as tekstPozPowiazaniePozycji, ";
		query += " (select kod from Towar where Towar.TowId=pozdok.TowId) as kod ";
		query += " FROM pozdok";
		return query;
	}

	/**
	 * Binds dokid as parameter 1 and kolejnosc as parameter 2 through QueryHelper. It never
	 * includes the tekst column.
	 */
	private static String selectByDokIdAndKolejnosc() {
		return buildSelectSql(false) + " WHERE dokid=? and kolejnosc=?";
	}

	/**
	 * The order by Kolejnosc keeps rows in the stored position order, which the callers below rely
	 * on when they iterate the result.
	 */
	private static String selectByDokId(boolean includeTekst) {
		return buildSelectSql(includeTekst) + " WHERE dokid=? order by Kolejnosc";
	}

	/**
	 * Uses its own shorter column list and named parameters, so it must be run through SqlParams.
	 * The join to dok means a dokId whose document has a different typDok gives an empty result
	 * rather than an error.
	 */
	private static String selectPositionsByDokTyp() {
		return " SELECT pozdok.dokid, pozdok.kolejnosc, pozdok.towid, pozdok.cenaPorab, pozdok.cenaMag, pozdok.cenaDet, pozdok.metoda, pozdok.PoziomCen, pozdok.Wartosc, pozdok.iloscplus "
			+"   from pozdok join dok on (pozdok.dokid=dok.dokid) "
			+" WHERE pozdok.dokid=:dokId AND dok.typDok=:typDok order by pozdok.Kolejnosc";
	}

	/**
	 * Named parameters :dokId and :towId, so only SqlParams can run it. More than one row can
	 * match if the same towId appears on several positions.
	 */
	private static String selectByDokIdAndTowId() {
		return buildSelectSql(false) + " where dokId=:dokId and towId =:towId";
	}

	/**
	 * The parameter name DokId must match the name deletePositionsByDokId binds.
	 */
	private static String deleteByDokIdSql() {
		return "DELETE FROM PozDok WHERE DokId=:DokId";
	}

	/**
	 * Returns at most one row, mapped by PozDokRowMapper; the pair dokid and kolejnosc identifies
	 * a single position.
	 */
	public static DbRecord findPosition(int dokId, int kolejnosc, DbConnection conn, boolean closeConnection) {
		ArrayList params = QueryHelper.newParams();
		params.add(QueryHelper.param(1, dokId));
		params.add(QueryHelper.param(2, kolejnosc));
		return QueryHelper.queryOne(conn, selectByDokIdAndKolejnosc(), params, new PozDokRowMapper(), closeConnection);
	}

	/**
	 * With a null mapper the record holds only the NrPozycji column.
	 */
	public static DbRecord findNrPozycji(int dokId, int kolejnosc, DbConnection conn, boolean closeConnection) {
		ArrayList params = QueryHelper.newParams();
		params.add(QueryHelper.param(1, dokId));
		params.add(QueryHelper.param(2, kolejnosc));
		return QueryHelper.queryOne(conn, " SELECT NrPozycji FROM pozdok WHERE dokid=? and kolejnosc=? ", params, null, closeConnection);
	}

	/**
	 * Same column list as findPositionsWithTekstByDokId, but without the tekstPozPowiazaniePozycji
	 * column.
	 */
	public static DbResultSet findPositionsByDokId(int dokId, DbConnection conn, boolean closeConnection) throws DaoException {
		ArrayList params = QueryHelper.newParams();
		params.add(QueryHelper.param(1, dokId));
		return QueryHelper.query(conn, selectByDokId(false), params, new PozDokRowMapper(), closeConnection);
	}

	/**
	 * The extra tekst column comes from a per-row subquery, so this query costs more than
	 * findPositionsByDokId for the same document.
	 */
	public static DbResultSet findPositionsWithTekstByDokId(int dokId, DbConnection conn, boolean closeConnection) throws DaoException {
		ArrayList params = QueryHelper.newParams();
		params.add(QueryHelper.param(1, dokId));
		return QueryHelper.query(conn, selectByDokId(true), params, new PozDokRowMapper(), closeConnection);
	}

	/**
	 * Zwraca listę pozycji dla danego dokumentu i typu dokumentu.
	 * Zwraca tylko: dokId, kolejnosc, towId, cenaPorab, cenaMag, cenaDet, metoda, poziomCen, wartosc, iloscPlus.
	 */
	public static DbResultSet findPositionsByDokIdAndTypDok(int dokId, int typDok, DbConnection conn, boolean closeConnection) {
		ArrayList params = SqlParams.newList();
		params.add(SqlParams.param("dokId", dokId));
		params.add(SqlParams.param("typDok", typDok));
		// PozDokPriceRowMapper must read only the ten columns that selectPositionsByDokTyp
		// returns.
		return SqlParams.query(conn, selectPositionsByDokTyp(), params, new PozDokPriceRowMapper(), closeConnection);
	}

	/**
	 * Listing wszystkich kolumn pozycji dokumentu, bez mapowania wierszy.
	 */
	public static DbResultSet listPositionsByDokId(int dokId, DbConnection conn, boolean closeConnection) {
		// With a null mapper, rows come back with whatever columns PozDok has, so callers depend
		// on the table's column names as stored.
		return SqlParams.query(conn, "Select * from pozDok where dokid = :dokId order by Kolejnosc", SqlParams.listOf("dokId", dokId), null, closeConnection);
	}

	/**
	 * Collects each distinct Kolejnosc of the document into a set of Integer; an empty set means
	 * the document has no positions.
	 */
	public static HashSet findKolejnosciByDokId(int dokId, DbConnection conn, boolean closeConnection) {
		HashSet pozycje = new HashSet();
		// Passes false so that the query leaves the connection open while rs is read; this method
		// releases it itself in the finally block.
		DbResultSet rs = SqlParams.query(conn, "SELECT Kolejnosc FROM PozDok WHERE dokid = :dokId ORDER BY Kolejnosc", SqlParams.listOf("dokId", dokId), null, false);
		try{
			while (rs.next()) {
				// The value goes through toString and Integer.parseInt, so a value that does not
				// print as a plain integer lands in the catch, and the set holds only the rows
				// read before it.
				pozycje.add(Integer.parseInt(rs.current().getValue("Kolejnosc").toString()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs != null)
				rs.close();
			// The release runs after rs.close and only when the caller asked for it, on both the
			// normal and the exception path.
			if (closeConnection && conn != null) {
				conn.release();
			}
		}

		return pozycje;
	}

	/**
	 * Returns a result set rather than one record because several positions of a document can
	 * share the same towId.
	 */
	public static DbResultSet findPositionByDokIdAndTowId(int dokId, int towId, DbConnection conn, boolean closeConnection) {
		ArrayList params = SqlParams.newList();
		params.add(SqlParams.param("dokId", dokId));
		params.add(SqlParams.param("towId", towId));
		return SqlParams.query(conn, selectByDokIdAndTowId(), params, new PozDokRowMapper(), closeConnection);
	}

	/**
	 * Wstawia pozycję dokumentu do bazy.
	 */
	public static int insertPosition(DbRecord dr, DbConnection connection, String query, boolean closeConnection,AppLogger logger) throws DaoException {
		// Each value keeps its default unless dr.has reports the field. Netto and Podatek default to
		// null, but the other numbers default to zero.
		Integer dokId = null;
		if (dr.has("DokId")) dokId = dr.getInt("DokId");

		Integer kolejnosc = null;
		if (dr.has("Kolejnosc")) kolejnosc = dr.getInt("Kolejnosc");

		int nrPozycji = 0;
		if (dr.has("NrPozycji")) nrPozycji = dr.getInt("NrPozycji");

		Integer towId = null;
		if (dr.has("TowId")) towId = dr.getInt("TowId");

		int typPoz = 0;
		if (dr.has("TypPoz")) typPoz = dr.getInt("TypPoz");

		BigDecimal iloscPlus = BigDecimal.ZERO;
		if (dr.has("IloscPlus")) iloscPlus = DecimalConverter.toAmount(dr.getDecimal("IloscPlus"),logger);

		BigDecimal iloscMinus = BigDecimal.ZERO;
		if (dr.has("IloscMinus")) iloscMinus = DecimalConverter.toAmount(dr.getDecimal("IloscMinus"),logger);

		int poziomCen = 0;
		if (dr.has("PoziomCen")) poziomCen = dr.getInt("PoziomCen");

		int metoda = 0;
		if (dr.has("Metoda")) metoda = dr.getInt("Metoda");

		BigDecimal cenaDomyslna = BigDecimal.ZERO;
		if (dr.has("CenaDomyslna")) cenaDomyslna = DecimalConverter.toAmount(dr.getDecimal("CenaDomyslna"),logger);

		BigDecimal cenaPrzedRab = BigDecimal.ZERO;
		if (dr.has("CenaPrzedRab")) cenaPrzedRab = DecimalConverter.toAmount(dr.getDecimal("CenaPrzedRab"),logger);

		BigDecimal rabatProc = BigDecimal.ZERO;
		if (dr.has("RabatProc")) rabatProc = DecimalConverter.toPercent(dr.getDecimal("RabatProc"),logger);

		BigDecimal cenaPoRab = BigDecimal.ZERO;
		if (dr.has("CenaPoRab")) cenaPoRab = DecimalConverter.toAmount(dr.getDecimal("CenaPoRab"),logger);

		BigDecimal wartosc = BigDecimal.ZERO;
		if (dr.has("Wartosc")) wartosc = DecimalConverter.toAmount(dr.getDecimal("Wartosc"),logger);

		BigDecimal cenaDet = BigDecimal.ZERO;
		if (dr.has("CenaDet")) cenaDet = DecimalConverter.toAmount(dr.getDecimal("CenaDet"),logger);

		BigDecimal cenaMag = BigDecimal.ZERO;
		if (dr.has("CenaMag")) cenaMag = DecimalConverter.toAmount(dr.getDecimal("CenaMag"),logger);

		int stawka = 0;
		if (dr.has("Stawka")) stawka = dr.getInt("Stawka");

		int typTowaru = 0;
		if (dr.has("TypTowaru")) typTowaru = dr.getInt("TypTowaru");

		BigDecimal ileWZgrzewce = BigDecimal.ZERO;
		if (dr.has("IleWZgrzewce")) ileWZgrzewce = DecimalConverter.toAmount(dr.getDecimal("IleWZgrzewce"),logger);

		Integer stawkaDod = new Integer(0);
		if (dr.has("StawkaDod")) stawkaDod = dr.getInt("StawkaDod");

		BigDecimal netto = null;
		if (dr.has("Netto")) netto = DecimalConverter.toAmount(dr.getDecimal("Netto"),logger);

		BigDecimal podatek = null;
		if (dr.has("Podatek")) podatek = DecimalConverter.toAmount(dr.getDecimal("Podatek"),logger);

		// The order of params.add must follow the column order of the INSERT below: seventeen
		// values from nrpozycji to ilewzgrzewce, then dokid, kolejnosc and, optionally, stawkadod,
		// netto and podatek.
		ArrayList params = new ArrayList();
		int parIdx = 1;
		params.add(QueryHelper.param(parIdx++, nrPozycji));
		params.add(QueryHelper.param(parIdx++, towId));
		params.add(QueryHelper.param(parIdx++, typPoz));
		params.add(QueryHelper.param(parIdx++, iloscPlus));
		params.add(QueryHelper.param(parIdx++, iloscMinus));
		params.add(QueryHelper.param(parIdx++, poziomCen));
		params.add(QueryHelper.param(parIdx++, metoda));
		params.add(QueryHelper.param(parIdx++, cenaDomyslna));
		params.add(QueryHelper.param(parIdx++, cenaPrzedRab));
		params.add(QueryHelper.param(parIdx++, rabatProc));
		params.add(QueryHelper.param(parIdx++, cenaPoRab));
		params.add(QueryHelper.param(parIdx++, wartosc));
		params.add(QueryHelper.param(parIdx++, cenaDet));
		params.add(QueryHelper.param(parIdx++, cenaMag));
		params.add(QueryHelper.param(parIdx++, stawka));
		params.add(QueryHelper.param(parIdx++, typTowaru));
		params.add(QueryHelper.param(parIdx++, ileWZgrzewce));
		if (dokId != null) {
			params.add(QueryHelper.param(parIdx++, dokId));
		}
		if (kolejnosc != null) {
			params.add(QueryHelper.param(parIdx++, kolejnosc));
		}
		// The three extra values go in only together; stawkaDod is 0 by default, so in practice
		// Netto and Podatek decide. For example, a record with Netto but no Podatek gives 19
		// parameters and the 19-placeholder statement, while one with both gives 22.
		if (stawkaDod != null && netto != null && podatek != null) {
			params.add(QueryHelper.param(parIdx++, stawkaDod));
			params.add(QueryHelper.param(parIdx++, netto));
			params.add(QueryHelper.param(parIdx++, podatek));
		}

		if (dokId != null && kolejnosc != null) {
			String sql = "";
			if (stawkaDod == null || netto == null || podatek == null) {
				sql = "\nINSERT Into PozDok(nrpozycji,towid,typpoz,iloscplus,iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab,\n"
						+ " rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru,ilewzgrzewce,dokid,kolejnosc\n"
						+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)\n";
			}else {
				sql = "\nINSERT Into PozDok(nrpozycji,towid,typpoz,iloscplus,iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab,\n"
						+ " rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru,ilewzgrzewce,dokid,kolejnosc,stawkadod,netto,podatek\n"
						+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)\n";
			}
			// Returns whatever executeInsert returns for this statement; query is passed through
			// unchanged.
			return QueryHelper.executeInsert(connection, sql, params, query, closeConnection);
		} else {
			// -1 signals that nothing was inserted because DokId or Kolejnosc was absent from dr.
			return -1;
		}
	}

	/**
	 * Mapuje DbRecord na nową instancję DocumentItem i zapisuje ją do bazy danych.
	 */
	public static DocumentItem createAndSavePosition(DbRecord dr, DbConnection connection, String query, boolean closeConnection,AppLogger logger) throws DaoException {
		// Builds the item with mapPosition, so it takes that method's defaults: StawkaDod, Netto
		// and Podatek stay null when absent, unlike insertPosition, where StawkaDod defaults to 0.
		DocumentItem pozycja = mapPosition(dr,logger);
		// Writes through DocumentItem.save rather than insertPosition, so the SQL used is whatever
		// save issues.
		pozycja.save(true, connection, closeConnection);
		return pozycja;
	}

	/**
	 * Mapuje DbRecord na nową instancję DocumentItem (bez zapisu do bazy).
	 */
	public static DocumentItem mapPosition(DbRecord dr, AppLogger logger) {
		// Each field is first set to its default and then overwritten only when dr.has reports it,
		// so a record missing a field never leaves it at the DocumentItem's own initial value.
		DocumentItem pozycja = new DocumentItem();

		pozycja.setDokId(0);
		if (dr.has("DokId")) {
			pozycja.setDokId(dr.getInt("DokId").intValue());
		}

		pozycja.setKolejnosc(0);
		if (dr.has("Kolejnosc")) {
			pozycja.setKolejnosc(dr.getInt("Kolejnosc").intValue());
		}

		pozycja.setNrPozycji(0);
		if (dr.has("NrPozycji")) {
			pozycja.setNrPozycji(dr.getInt("NrPozycji").intValue());
		}

		pozycja.setTowId(0);
		if (dr.has("TowId")) {
			pozycja.setTowId(dr.getInt("TowId").intValue());
		}

		pozycja.setTypPoz(0);
		if (dr.has("TypPoz")) {
			pozycja.setTypPoz(dr.getInt("TypPoz").intValue());
		}

		pozycja.setIloscPlus(Decimals.ZERO);
		if (dr.has("IloscPlus")) {
			pozycja.setIloscPlus(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("IloscPlus"),logger)));
		}

		pozycja.setIloscMinus(Decimals.ZERO);
		if (dr.has("IloscMinus")) {
			pozycja.setIloscMinus(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("IloscMinus"),logger)));
		}

		pozycja.setPoziomCen(0);
		if (dr.has("PoziomCen")) {
			pozycja.setPoziomCen(dr.getInt("PoziomCen").intValue());
		}

		pozycja.setMetoda(0);
		if (dr.has("Metoda")) {
			pozycja.setMetoda(dr.getInt("Metoda").intValue());
		}

		pozycja.setCenaDomyslna(Decimals.ZERO);
		if (dr.has("CenaDomyslna")) {
			pozycja.setCenaDomyslna(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("CenaDomyslna"),logger)));
		}

		pozycja.setCenaPrzedRab(Decimals.ZERO);
		if (dr.has("CenaPrzedRab")) {
			pozycja.setCenaPrzedRab(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("CenaPrzedRab"),logger)));
		}

		pozycja.setRabatProc(Decimals.ZERO);
		// RabatProc goes through DecimalConverter.toPercent, unlike the other amounts. The same split
		// appears in insertPosition and buildUpdateSetClause, and it should stay consistent across
		// all three.
		if (dr.has("RabatProc")) {
			pozycja.setRabatProc(Decimals.valueOf(DecimalConverter.toPercent(dr.getDecimal("RabatProc"),logger)));
		}

		pozycja.setCenaPoRab(Decimals.ZERO);
		if (dr.has("CenaPoRab")) {
			pozycja.setCenaPoRab(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("CenaPoRab"),logger)));
		}

		pozycja.setWartosc(Decimals.ZERO);
		if (dr.has("Wartosc")) {
			pozycja.setWartosc(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("Wartosc"),logger)));
		}

		pozycja.setCenaDet(Decimals.ZERO);
		if (dr.has("CenaDet")) {
			pozycja.setCenaDet(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("CenaDet"),logger)));
		}

		pozycja.setCenaMag(Decimals.ZERO);
		if (dr.has("CenaMag")) {
			pozycja.setCenaMag(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("CenaMag"),logger)));
		}

		pozycja.setStawka(0);
		if (dr.has("Stawka")) {
			pozycja.setStawka(dr.getInt("Stawka").intValue());
		}

		pozycja.setTypTowaru(0);
		if (dr.has("TypTowaru")) {
			pozycja.setTypTowaru(dr.getInt("TypTowaru").intValue());
		}

		pozycja.setIleWZgrzewce(Decimals.ZERO);
		if (dr.has("IleWZgrzewce")) {
			pozycja.setIleWZgrzewce(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("IleWZgrzewce"),logger)));
		}

		// StawkaDod, Netto and Podatek default to null rather than zero, so an item mapped from a
		// partial record can tell an absent value from a zero.
		pozycja.setStawkaDod(null);
		if (dr.has("StawkaDod")) {
			pozycja.setStawkaDod(dr.getInt("StawkaDod"));
		}

		pozycja.setNetto(null);
		if (dr.has("Netto")) {
			pozycja.setNetto(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("Netto"),logger)));
		}

		pozycja.setPodatek(null);
		if (dr.has("Podatek")) {
			pozycja.setPodatek(Decimals.valueOf(DecimalConverter.toAmount(dr.getDecimal("Podatek"),logger)));
		}

		return pozycja;
	}

	/**
	 * Aktualizuje pozycję dokumentu w bazie.
	 */
	public static void updatePosition(int dokId, int towId, DbRecord dr, DbConnection connection, boolean closeConnection,AppLogger logger) throws DaoException {
		// The release in finally runs even when buildUpdateSetClause or execute throws, but only
		// when closeConnection is true.
		try {
			ArrayList params = new ArrayList();
			String sql = buildUpdateSetClause(dr, params,logger);
			// Appended after the SET list, which buildUpdateSetClause leaves ending in a space, so
			// the clauses stay separated.
			sql += " WHERE dokid = :dokid AND towid = :towid ";

			params.add(SqlParams.param("towid", towId));
			params.add(SqlParams.param("dokid", dokId));

			// Passes false so execute does not release the connection; the finally block below is
			// the only place that does.
			SqlParams.execute(connection, sql, params, "", false);

		} finally {
			if (closeConnection) {
				connection.release();
			}
		}
	}

	/**
	 * Only the fields dr.has reports are written. Each adds one "name = :name," fragment and one
	 * named parameter under the same name, so the two must stay in step. Columns not present keep
	 * their stored values.
	 */
	private static String buildUpdateSetClause(DbRecord dr, ArrayList params,AppLogger logger) {
		// Builds the SET list field by field in a fixed order. For a record holding only TowId and
		// Wartosc the result is "UPDATE Pozdok SET  TowId = :TowId, Wartosc = :Wartosc " with two
		// parameters added.
		String sql = "UPDATE Pozdok SET ";
		String field;

		field = "DokId";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "TowId";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "Kolejnosc";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "NrPozycji";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "TypPoz";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "IloscPlus";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "IloscMinus";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "PoziomCen";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "Metoda";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "CenaDomyslna";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "CenaPrzedRab";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "RabatProc";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			// RabatProc is converted with toPercent, like the other two places that handle this
			// field.
			params.add(SqlParams.param(field, DecimalConverter.toPercent(dr.getDecimal(field),logger)));
		}

		field = "CenaPoRab";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "Wartosc";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "CenaDet";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "CenaMag";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "Stawka";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "TypTowaru";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "IleWZgrzewce";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "StawkaDod";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, dr.getInt(field)));
		}

		field = "Netto";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		field = "Podatek";
		if (dr.has(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.param(field, DecimalConverter.toAmount(dr.getDecimal(field),logger)));
		}

		// Each fragment ends with a comma, so the last one is replaced by a space instead of being
		// cut off; this keeps the string's length and leaves the separator that the WHERE clause
		// needs.
		if (sql.endsWith(",")) {
			char[] letters = sql.toCharArray();
			letters[letters.length - 1] = ' ';
			sql = new String(letters);
		}

		return sql;
	}

	/**
	 * Finds the maximum kolejnosc for a given dokId.
	 */
	public static int findMaxKolejnosc(int dokId, DbConnection connection, boolean closeConnection) {
		ArrayList params = QueryHelper.newParams();
		params.add(QueryHelper.param(1, dokId));
		// max over no rows gives one row with a null k, so a document with no positions returns 0;
		// positions 1, 2 and 5 return 5.
		DbRecord dr = QueryHelper.queryOne(connection, "Select max(kolejnosc) as k from pozdok where dokid = ? ", params, null, closeConnection);
		return dr.getInt("k") != null ? dr.getInt("k").intValue() : 0;
	}

	/**
	 * Usuwa wszystkie pozycje dokumentu o podanym DokId.
	 */
	public static void deletePositionsByDokId(int dokId, DbConnection connection, boolean closeConnection) throws DaoException {
		try {
			ArrayList params = new ArrayList();
			params.add(SqlParams.param("DokId", dokId));
			// Deletes every row with that DokId in one statement; a dokId with no positions
			// deletes nothing and throws no error.
			SqlParams.execute(connection, deleteByDokIdSql(), params, "", false);
		} finally {
			// The release happens in finally, so it runs on failure too, but only when
			// closeConnection is true.
			if (closeConnection) {
				connection.release();
			}
		}
	}
}
