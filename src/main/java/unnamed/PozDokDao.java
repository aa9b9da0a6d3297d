package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * DAO dla tabeli PozDok.
 */
public class PozDokDao {

	private static boolean includePmid = false;

	/**
	 * Each optional fragment ends with a comma, so the kod column added last closes the select
	 * list. Keep kod last, or the list ends in a comma.
	 */
	private static String buildSelectSql(boolean includeTekst) {
		String query = " SELECT dokid,kolejnosc,nrpozycji,towid,typpoz,iloscplus, iloscminus,poziomcen,metoda,cenadomyslna,cenaprzedrab, "
				+ "rabatproc,cenaporab,wartosc,cenadet,cenamag,stawka,typtowaru, ilewzgrzewce,stawkadod,netto,podatek, ";
		// includePmid is never changed here, so pmid is not selected. When it is on, pmid is the
		// largest matching RozPrtMag value with znaczenie 0, or null if none matches.
		if (includePmid) query += " (select max(pmid) from RozPrtMag rpm where rpm.dokid=pozdok.dokid and rpm.kolejnosc=pozdok.kolejnosc and rpm.towid=pozdok.towid and rpm.znaczenie=0) as pmid, ";
		// This is a scalar subquery, so it must match at most one TekstPoz row per position for
		// the statement to run.
		if (includeTekst) query += "  (select tekst from TekstPoz where TekstPoz.dokid=pozdok.dokid and Tekstpoz.Kolejnosc=pozdok.kolejnosc and TekstPoz.Znaczenie=5) as tekstPozPowiazaniePozycji, ";
		query += " (select kod from Towar where Towar.TowId=pozdok.TowId) as kod ";
		query += " FROM pozdok";
		return query;
	}

	/**
	 * Uses positional ? markers, so it must go through QueryHelper with 1-based indexes, not
	 * through SqlParams.
	 */
	private static String selectByDokIdAndKolejnosc() {
		return buildSelectSql(false) + " WHERE dokid=? and kolejnosc=?";
	}

	private static String selectByDokId(boolean includeTekst) {
		return buildSelectSql(includeTekst) + " WHERE dokid=? order by Kolejnosc";
	}

	private static String selectPositionsByDokTyp() {
		return " SELECT pozdok.dokid, pozdok.kolejnosc, pozdok.towid, pozdok.cenaPorab, pozdok.cenaMag, pozdok.cenaDet, pozdok.metoda, pozdok.PoziomCen, pozdok.Wartosc, pozdok.iloscplus "
			+"   from pozdok join dok on (pozdok.dokid=dok.dokid) "
			+" WHERE pozdok.dokid=:dokId AND dok.typDok=:typDok order by pozdok.Kolejnosc";
	}

	/**
	 * Uses named markers, so it must go through SqlParams. A document can hold several rows with
	 * the same towId, and all of them are returned.
	 */
	private static String selectByDokIdAndTowId() {
		return buildSelectSql(false) + " where dokId=:dokId and towId =:towId";
	}

	private static String deleteByDokIdSql() {
		return "DELETE FROM PozDok WHERE DokId=:DokId";
	}

	public static DbRecord findPosition(int dokId, int kolejnosc, DbConnection conn, boolean closeConnection) {
		ArrayList params = QueryHelper.a();
		params.add(QueryHelper.a(1, dokId));
		params.add(QueryHelper.a(2, kolejnosc));
		return QueryHelper.b(conn, selectByDokIdAndKolejnosc(), params, new PozDokRowMapper(), closeConnection);
	}

	/**
	 * With no row mapper, the record holds only the NrPozycji column.
	 */
	public static DbRecord findNrPozycji(int dokId, int kolejnosc, DbConnection conn, boolean closeConnection) {
		ArrayList params = QueryHelper.a();
		params.add(QueryHelper.a(1, dokId));
		params.add(QueryHelper.a(2, kolejnosc));
		return QueryHelper.b(conn, " SELECT NrPozycji FROM pozdok WHERE dokid=? and kolejnosc=? ", params, null, closeConnection);
	}

	public static DbResultSet findPositionsByDokId(int dokId, DbConnection conn, boolean closeConnection) throws DaoException {
		ArrayList params = QueryHelper.a();
		params.add(QueryHelper.a(1, dokId));
		return QueryHelper.a(conn, selectByDokId(false), params, new PozDokRowMapper(), closeConnection);
	}

	public static DbResultSet findPositionsWithTekstByDokId(int dokId, DbConnection conn, boolean closeConnection) throws DaoException {
		ArrayList params = QueryHelper.a();
		params.add(QueryHelper.a(1, dokId));
		return QueryHelper.a(conn, selectByDokId(true), params, new PozDokRowMapper(), closeConnection);
	}

	/**
	 * Zwraca listę pozycji dla danego dokumentu i typu dokumentu.
	 * Zwraca tylko: dokId, kolejnosc, towId, cenaPorab, cenaMag, cenaDet, metoda, poziomCen, wartosc, iloscPlus.
	 */
	public static DbResultSet findPositionsByDokIdAndTypDok(int dokId, int typDok, DbConnection conn, boolean closeConnection) {
		ArrayList params = SqlParams.a();
		params.add(SqlParams.a("dokId", dokId));
		params.add(SqlParams.a("typDok", typDok));
		return SqlParams.a(conn, selectPositionsByDokTyp(), params, new PozDokPriceRowMapper(), closeConnection);
	}

	/**
	 * Listing wszystkich kolumn pozycji dokumentu, bez mapowania wierszy.
	 */
	public static DbResultSet listPositionsByDokId(int dokId, DbConnection conn, boolean closeConnection) {
		return SqlParams.a(conn, "Select * from pozDok where dokid = :dokId order by Kolejnosc", SqlParams.listOf("dokId", dokId), (RowMapper)null, closeConnection);
	}

	/**
	 * The HashSet drops the ORDER BY order and any duplicate kolejnosc values.
	 */
	public static HashSet findKolejnosciByDokId(int dokId, DbConnection conn, boolean closeConnection) {
		HashSet pozycje = new HashSet();
		DbResultSet rs = SqlParams.a(conn, "SELECT Kolejnosc FROM PozDok WHERE dokid = :dokId ORDER BY Kolejnosc", SqlParams.listOf("dokId", dokId), (RowMapper)null, false);
		// On any error the stack trace is printed and the values read so far are returned,
		// possibly an empty set. The result set is always closed. The connection is closed only
		// when closeConnection is set.
		try{
			while (rs.c()) {
				pozycje.add(Integer.parseInt(rs.b().b("Kolejnosc").toString()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(rs != null)
				rs.a();
			if (closeConnection && conn != null) {
				conn.b();
			}
		}

		return pozycje;
	}

	public static DbResultSet findPositionByDokIdAndTowId(int dokId, int towId, DbConnection conn, boolean closeConnection) {
		ArrayList params = SqlParams.a();
		params.add(SqlParams.a("dokId", dokId));
		params.add(SqlParams.a("towId", towId));
		return SqlParams.a(conn, selectByDokIdAndTowId(), params, new PozDokRowMapper(), closeConnection);
	}

	/**
	 * Wstawia pozycję dokumentu do bazy.
	 */
	public static int insertPosition(DbRecord dr, DbConnection connection, String query, boolean closeConnection,AppLogger logger) throws DaoException {
		// Each value keeps its default unless dr.l reports the field. Netto and Podatek default to
		// null, but the other numbers default to zero.
		Integer dokId = null;
		if (dr.l("DokId")) dokId = dr.g("DokId");

		Integer kolejnosc = null;
		if (dr.l("Kolejnosc")) kolejnosc = dr.g("Kolejnosc");

		int nrPozycji = 0;
		if (dr.l("NrPozycji")) nrPozycji = dr.g("NrPozycji");

		Integer towId = null;
		if (dr.l("TowId")) towId = dr.g("TowId");

		int typPoz = 0;
		if (dr.l("TypPoz")) typPoz = dr.g("TypPoz");

		BigDecimal iloscPlus = BigDecimal.ZERO;
		if (dr.l("IloscPlus")) iloscPlus = DecimalConverter.a(dr.c("IloscPlus"),logger);

		BigDecimal iloscMinus = BigDecimal.ZERO;
		if (dr.l("IloscMinus")) iloscMinus = DecimalConverter.a(dr.c("IloscMinus"),logger);

		int poziomCen = 0;
		if (dr.l("PoziomCen")) poziomCen = dr.g("PoziomCen");

		int metoda = 0;
		if (dr.l("Metoda")) metoda = dr.g("Metoda");

		BigDecimal cenaDomyslna = BigDecimal.ZERO;
		if (dr.l("CenaDomyslna")) cenaDomyslna = DecimalConverter.a(dr.c("CenaDomyslna"),logger);

		BigDecimal cenaPrzedRab = BigDecimal.ZERO;
		if (dr.l("CenaPrzedRab")) cenaPrzedRab = DecimalConverter.a(dr.c("CenaPrzedRab"),logger);

		BigDecimal rabatProc = BigDecimal.ZERO;
		if (dr.l("RabatProc")) rabatProc = DecimalConverter.c(dr.c("RabatProc"),logger);

		BigDecimal cenaPoRab = BigDecimal.ZERO;
		if (dr.l("CenaPoRab")) cenaPoRab = DecimalConverter.a(dr.c("CenaPoRab"),logger);

		BigDecimal wartosc = BigDecimal.ZERO;
		if (dr.l("Wartosc")) wartosc = DecimalConverter.a(dr.c("Wartosc"),logger);

		BigDecimal cenaDet = BigDecimal.ZERO;
		if (dr.l("CenaDet")) cenaDet = DecimalConverter.a(dr.c("CenaDet"),logger);

		BigDecimal cenaMag = BigDecimal.ZERO;
		if (dr.l("CenaMag")) cenaMag = DecimalConverter.a(dr.c("CenaMag"),logger);

		int stawka = 0;
		if (dr.l("Stawka")) stawka = dr.g("Stawka");

		int typTowaru = 0;
		if (dr.l("TypTowaru")) typTowaru = dr.g("TypTowaru");

		BigDecimal ileWZgrzewce = BigDecimal.ZERO;
		if (dr.l("IleWZgrzewce")) ileWZgrzewce = DecimalConverter.a(dr.c("IleWZgrzewce"),logger);

		Integer stawkaDod = new Integer(0);
		if (dr.l("StawkaDod")) stawkaDod = dr.g("StawkaDod");

		BigDecimal netto = null;
		if (dr.l("Netto")) netto = DecimalConverter.a(dr.c("Netto"),logger);

		BigDecimal podatek = null;
		if (dr.l("Podatek")) podatek = DecimalConverter.a(dr.c("Podatek"),logger);

		// The bind order must match the column order of the chosen INSERT. Fields 1 to 17 come
		// first, then dokid as 18 and kolejnosc as 19, then the optional three as 20 to 22.
		ArrayList params = new ArrayList();
		int parIdx = 1;
		params.add(QueryHelper.a(parIdx++, nrPozycji));
		params.add(QueryHelper.a(parIdx++, towId));
		params.add(QueryHelper.a(parIdx++, typPoz));
		params.add(QueryHelper.a(parIdx++, iloscPlus));
		params.add(QueryHelper.a(parIdx++, iloscMinus));
		params.add(QueryHelper.a(parIdx++, poziomCen));
		params.add(QueryHelper.a(parIdx++, metoda));
		params.add(QueryHelper.a(parIdx++, cenaDomyslna));
		params.add(QueryHelper.a(parIdx++, cenaPrzedRab));
		params.add(QueryHelper.a(parIdx++, rabatProc));
		params.add(QueryHelper.a(parIdx++, cenaPoRab));
		params.add(QueryHelper.a(parIdx++, wartosc));
		params.add(QueryHelper.a(parIdx++, cenaDet));
		params.add(QueryHelper.a(parIdx++, cenaMag));
		params.add(QueryHelper.a(parIdx++, stawka));
		params.add(QueryHelper.a(parIdx++, typTowaru));
		params.add(QueryHelper.a(parIdx++, ileWZgrzewce));
		if (dokId != null) {
			params.add(QueryHelper.a(parIdx++, dokId));
		}
		if (kolejnosc != null) {
			params.add(QueryHelper.a(parIdx++, kolejnosc));
		}
		// These three are bound only when all three are non-null. Otherwise the 19-column INSERT
		// below is used. The parameter count and the statement must always be chosen by the same
		// condition.
		if (stawkaDod != null && netto != null && podatek != null) {
			params.add(QueryHelper.a(parIdx++, stawkaDod));
			params.add(QueryHelper.a(parIdx++, netto));
			params.add(QueryHelper.a(parIdx++, podatek));
		}

		// Without both keys nothing is executed and -1 is returned, even though params were
		// already built.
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
			return QueryHelper.a(connection, sql, params, query, closeConnection);
		} else {
			return -1;
		}
	}

	/**
	 * Mapuje DbRecord na nową instancję DocumentItem i zapisuje ją do bazy danych.
	 */
	public static DocumentItem createAndSavePosition(DbRecord dr, DbConnection connection, String query, boolean closeConnection,AppLogger logger) throws DaoException {
		// The mapped item does the save. The query argument is not passed on.
		DocumentItem pozycja = mapPosition(dr,logger);
		pozycja.b(true, connection, closeConnection);
		return pozycja;
	}

	/**
	 * Mapuje DbRecord na nową instancję DocumentItem (bez zapisu do bazy).
	 */
	public static DocumentItem mapPosition(DbRecord dr, AppLogger logger) {
		// Each field is reset to its default before the optional overwrite, so a missing field
		// never keeps a value from the DocumentItem constructor.
		DocumentItem pozycja = new DocumentItem();

		pozycja.a(0);
		if (dr.l("DokId")) {
			pozycja.a(dr.g("DokId").intValue());
		}

		pozycja.c(0);
		if (dr.l("Kolejnosc")) {
			pozycja.c(dr.g("Kolejnosc").intValue());
		}

		pozycja.d(0);
		if (dr.l("NrPozycji")) {
			pozycja.d(dr.g("NrPozycji").intValue());
		}

		pozycja.b(0);
		if (dr.l("TowId")) {
			pozycja.b(dr.g("TowId").intValue());
		}

		pozycja.e(0);
		if (dr.l("TypPoz")) {
			pozycja.e(dr.g("TypPoz").intValue());
		}

		pozycja.a(MonetaryAmountFactory.a);
		if (dr.l("IloscPlus")) {
			pozycja.a(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("IloscPlus"),logger)));
		}

		pozycja.b(MonetaryAmountFactory.a);
		if (dr.l("IloscMinus")) {
			pozycja.b(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("IloscMinus"),logger)));
		}

		pozycja.f(0);
		if (dr.l("PoziomCen")) {
			pozycja.f(dr.g("PoziomCen").intValue());
		}

		pozycja.g(0);
		if (dr.l("Metoda")) {
			pozycja.g(dr.g("Metoda").intValue());
		}

		pozycja.c(MonetaryAmountFactory.a);
		if (dr.l("CenaDomyslna")) {
			pozycja.c(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("CenaDomyslna"),logger)));
		}

		pozycja.d(MonetaryAmountFactory.a);
		if (dr.l("CenaPrzedRab")) {
			pozycja.d(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("CenaPrzedRab"),logger)));
		}

		pozycja.e(MonetaryAmountFactory.a);
		// RabatProc goes through DecimalConverter.c, unlike the other amounts. The same split
		// appears in insertPosition and buildUpdateSetClause, and it should stay consistent across
		// all three.
		if (dr.l("RabatProc")) {
			pozycja.e(MonetaryAmountFactory.a(DecimalConverter.c(dr.c("RabatProc"),logger)));
		}

		pozycja.f(MonetaryAmountFactory.a);
		if (dr.l("CenaPoRab")) {
			pozycja.f(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("CenaPoRab"),logger)));
		}

		pozycja.g(MonetaryAmountFactory.a);
		if (dr.l("Wartosc")) {
			pozycja.g(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("Wartosc"),logger)));
		}

		pozycja.h(MonetaryAmountFactory.a);
		if (dr.l("CenaDet")) {
			pozycja.h(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("CenaDet"),logger)));
		}

		pozycja.i(MonetaryAmountFactory.a);
		if (dr.l("CenaMag")) {
			pozycja.i(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("CenaMag"),logger)));
		}

		pozycja.h(0);
		if (dr.l("Stawka")) {
			pozycja.h(dr.g("Stawka").intValue());
		}

		pozycja.i(0);
		if (dr.l("TypTowaru")) {
			pozycja.i(dr.g("TypTowaru").intValue());
		}

		pozycja.j(MonetaryAmountFactory.a);
		if (dr.l("IleWZgrzewce")) {
			pozycja.j(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("IleWZgrzewce"),logger)));
		}

		// StawkaDod, Netto and Podatek stay null when absent, not zero. This differs from
		// insertPosition, where StawkaDod defaults to 0.
		pozycja.a((Integer)null);
		if (dr.l("StawkaDod")) {
			pozycja.a(dr.g("StawkaDod"));
		}

		pozycja.k(null);
		if (dr.l("Netto")) {
			pozycja.k(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("Netto"),logger)));
		}

		pozycja.l(null);
		if (dr.l("Podatek")) {
			pozycja.l(MonetaryAmountFactory.a(DecimalConverter.a(dr.c("Podatek"),logger)));
		}

		return pozycja;
	}

	/**
	 * Aktualizuje pozycję dokumentu w bazie.
	 */
	public static void updatePosition(int dokId, int towId, DbRecord dr, DbConnection connection, boolean closeConnection,AppLogger logger) throws DaoException {
		// The statement runs with closeConnection false, so the finally block alone closes the
		// connection, even if the update throws.
		try {
			ArrayList params = new ArrayList();
			String sql = buildUpdateSetClause(dr, params,logger);
			// Every row of the document with this towId is updated, not a single position chosen
			// by kolejnosc.
			sql += " WHERE dokid = :dokid AND towid = :towid ";

			params.add(SqlParams.a("towid", towId));
			params.add(SqlParams.a("dokid", dokId));

			SqlParams.a(connection, sql, params, "", false);

		} finally {
			if (closeConnection) {
				connection.b();
			}
		}
	}

	/**
	 * Only the fields dr.l reports are written. Each adds one "name = :name," fragment and one
	 * named parameter under the same name, so the two must stay in step. Columns not present keep
	 * their stored values.
	 */
	private static String buildUpdateSetClause(DbRecord dr, ArrayList params,AppLogger logger) {
		String sql = "UPDATE Pozdok SET ";
		String field;

		field = "DokId";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "TowId";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "Kolejnosc";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "NrPozycji";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "TypPoz";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "IloscPlus";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "IloscMinus";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "PoziomCen";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "Metoda";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "CenaDomyslna";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "CenaPrzedRab";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "RabatProc";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.c(dr.c(field),logger)));
		}

		field = "CenaPoRab";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "Wartosc";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "CenaDet";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "CenaMag";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "Stawka";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "TypTowaru";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "IleWZgrzewce";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "StawkaDod";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, dr.g(field)));
		}

		field = "Netto";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		field = "Podatek";
		if (dr.l(field)) {
			sql += " " + field + " = :" + field + ",";
			params.add(SqlParams.a(field, DecimalConverter.a(dr.c(field),logger)));
		}

		// The last field leaves a trailing comma. It is replaced by a space, so the WHERE clause
		// the caller appends follows a valid SET list.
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
		ArrayList params = QueryHelper.a();
		params.add(QueryHelper.a(1, dokId));
		// max() over no rows yields one row with a null k, so an empty document returns 0. For
		// kolejnosc values 1, 2 and 5 the result is 5, not the row count 3.
		DbRecord dr = QueryHelper.b(connection, "Select max(kolejnosc) as k from pozdok where dokid = ? ", params, null, closeConnection);
		return dr.g("k") != null ? dr.g("k").intValue() : 0;
	}

	/**
	 * Usuwa wszystkie pozycje dokumentu o podanym DokId.
	 */
	public static void deletePositionsByDokId(int dokId, DbConnection connection, boolean closeConnection) throws DaoException {
		// The delete runs with closeConnection false, so closing is left to the finally block,
		// which also runs when the delete fails.
		try {
			ArrayList params = new ArrayList();
			params.add(SqlParams.a("DokId", dokId));
			SqlParams.a(connection, deleteByDokIdSql(), params, "", false);
		} finally {
			if (closeConnection) {
				connection.b();
			}
		}
	}
}
