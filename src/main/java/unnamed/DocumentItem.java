/*
 * Gathers the values of one document position through setters and writes them out only when save
 * is called. Fields start at Java defaults, which are 0 for the int parts and null for the Decimal
 * parts and stawkaDod, and keep those values until set. save copies every field into a new
 * DataRecord under its column name and passes it to PozDokDao, so a setter called after save
 * changes nothing stored until the next save.
 */
package unnamed;

/**
 * A position of a document, a PozDok row, as PozDokDao.mapPosition fills it; the save goes through
 * PozDokDao's own insert and update.
 */
public class DocumentItem {
    /**
     * Together with towId, this is the key save gives PozDokDao for an update, so set both to the
     * stored position's values before saving an existing one.
     */
    private int dokId;
    private int kolejnosc;
    private int nrPozycji;
    private int towId;
    private int typPoz;
    private Decimal iloscPlus;
    private Decimal iloscMinus;
    private int poziomCen;
    private int metoda;
    private Decimal cenaDomyslna;
    private Decimal cenaPrzedRab;
    private Decimal rabatProc;
    private Decimal cenaPoRab;
    private Decimal wartosc;
    private Decimal cenaDet;
    private Decimal cenaMag;
    private int stawka;
    private int typTowaru;
    private Decimal ileWZgrzewce;
    /**
     * The only boxed whole-number part, so it alone of them can reach the row as null.
     */
    private Integer stawkaDod;
    private Decimal netto;
    private Decimal podatek;

    public void setDokId(int dokId) {
        this.dokId = dokId;
    }

    public void setTowId(int towId) {
        this.towId = towId;
    }

    public void setKolejnosc(int kolejnosc) {
        this.kolejnosc = kolejnosc;
    }

    public void setNrPozycji(int nrPozycji) {
        this.nrPozycji = nrPozycji;
    }

    public void setTypPoz(int typPoz) {
        this.typPoz = typPoz;
    }

    public void setPoziomCen(int poziomCen) {
        this.poziomCen = poziomCen;
    }

    public void setMetoda(int metoda) {
        this.metoda = metoda;
    }

    public void setStawka(int stawka) {
        this.stawka = stawka;
    }

    public void setTypTowaru(int typTowaru) {
        this.typTowaru = typTowaru;
    }

    public void setStawkaDod(Integer stawkaDod) {
        this.stawkaDod = stawkaDod;
    }

    public void setIloscPlus(Decimal iloscPlus) {
        this.iloscPlus = iloscPlus;
    }

    public void setIloscMinus(Decimal iloscMinus) {
        this.iloscMinus = iloscMinus;
    }

    public void setCenaDomyslna(Decimal cenaDomyslna) {
        this.cenaDomyslna = cenaDomyslna;
    }

    public void setCenaPrzedRab(Decimal cenaPrzedRab) {
        this.cenaPrzedRab = cenaPrzedRab;
    }

    public void setRabatProc(Decimal rabatProc) {
        this.rabatProc = rabatProc;
    }

    public void setCenaPoRab(Decimal cenaPoRab) {
        this.cenaPoRab = cenaPoRab;
    }

    public void setWartosc(Decimal wartosc) {
        this.wartosc = wartosc;
    }

    public void setCenaDet(Decimal cenaDet) {
        this.cenaDet = cenaDet;
    }

    public void setCenaMag(Decimal cenaMag) {
        this.cenaMag = cenaMag;
    }

    public void setIleWZgrzewce(Decimal ileWZgrzewce) {
        this.ileWZgrzewce = ileWZgrzewce;
    }

    public void setNetto(Decimal netto) {
        this.netto = netto;
    }

    public void setPodatek(Decimal podatek) {
        this.podatek = podatek;
    }

    /**
     * Saves the position: as a new row when isNew, otherwise over the rows of its product in its
     * document.
     */
    public void save(boolean isNew, DbConnection connection, boolean closeConnection) throws DaoException {
        // A new record is built on each call, so nothing from an earlier save is carried over.
        DataRecord record = new DataRecord();
        // The names are column names, and the record matches them without regard to case, so their
        // spelling case does not matter.
        record.put("DokId", dokId);
        record.put("Kolejnosc", kolejnosc);
        record.put("NrPozycji", nrPozycji);
        record.put("TowId", towId);
        record.put("TypPoz", typPoz);
        // Unset Decimal parts are put as null values rather than left out of the record.
        record.put("IloscPlus", iloscPlus);
        record.put("IloscMinus", iloscMinus);
        record.put("PoziomCen", poziomCen);
        record.put("Metoda", metoda);
        record.put("CenaDomyslna", cenaDomyslna);
        record.put("CenaPrzedRab", cenaPrzedRab);
        record.put("RabatProc", rabatProc);
        record.put("CenaPoRab", cenaPoRab);
        record.put("Wartosc", wartosc);
        record.put("CenaDet", cenaDet);
        record.put("CenaMag", cenaMag);
        record.put("Stawka", stawka);
        record.put("TypTowaru", typTowaru);
        record.put("IleWZgrzewce", ileWZgrzewce);
        record.put("StawkaDod", stawkaDod);
        record.put("Netto", netto);
        record.put("Podatek", podatek);
        // isNew alone picks insert or update; the object keeps no note of whether it was saved, so
        // the caller must track that.
        if (isNew) {
            PozDokDao.insertPosition(record, connection, null, closeConnection, null);
        } else {
            PozDokDao.updatePosition(dokId, towId, record, connection, closeConnection, null);
        }
    }
}
