CREATE TABLE IF NOT EXISTS Dok (
    DokId int IDENTITY PRIMARY KEY,
    UzId int,
    MagId int,
    Data datetime,
    KolejnyWDniu int,
    DataDod datetime,
    DataPom datetime,
    NrDok varchar(60),
    TypDok int,
    Aktywny int,
    Opcja1 int,
    Opcja2 int,
    Opcja3 int,
    Opcja4 int,
    Opcja5 int,
    Opcja6 int,
    Opcja7 int,
    Opcja8 int,
    Opcja9 int,
    Opcja10 int,
    Opcja11 int,
    Opcja12 int,
    CenyZakBrutto int,
    CenySpBrutto int,
    FormaPlat int,
    TerminPlat int,
    PoziomCen int,
    RabatProc decimal(19,4),
    Netto decimal(19,4),
    Podatek decimal(19,4),
    NettoUslugi decimal(19,4),
    PodatekUslugi decimal(19,4),
    NettoDet decimal(19,4),
    PodatekDet decimal(19,4),
    NettoDetUslugi decimal(19,4),
    PodatekDetUslugi decimal(19,4),
    NettoMag decimal(19,4),
    PodatekMag decimal(19,4),
    NettoMagUslugi decimal(19,4),
    PodatekMagUslugi decimal(19,4),
    Razem decimal(19,4),
    DoZaplaty decimal(19,4),
    Zaplacono decimal(19,4),
    Kwota1 decimal(19,4),
    Kwota2 decimal(19,4),
    Kwota3 decimal(19,4),
    Kwota4 decimal(19,4),
    Kwota5 decimal(19,4),
    Kwota6 decimal(19,4),
    Kwota7 decimal(19,4),
    Kwota8 decimal(19,4),
    Kwota9 decimal(19,4),
    Kwota10 decimal(19,4),
    Kwota11 decimal(19,4),
    Kwota12 decimal(19,4),
    Param1 int,
    Param2 int,
    Param3 int,
    Param4 int,
    Param5 int,
    Param6 int,
    EksportFK int,
    Zmiana datetime,
    DataWystKSeF datetime
);

CREATE TABLE IF NOT EXISTS PozDok (
    DokId int,
    Kolejnosc int,
    NrPozycji int,
    TowId int,
    TypPoz int,
    IloscPlus decimal(19,4),
    IloscMinus decimal(19,4),
    PoziomCen int,
    Metoda int,
    CenaDomyslna decimal(19,4),
    CenaPrzedRab decimal(19,4),
    RabatProc decimal(19,4),
    CenaPoRab decimal(19,4),
    Wartosc decimal(19,4),
    CenaDet decimal(19,4),
    CenaMag decimal(19,4),
    Stawka int,
    TypTowaru int,
    IleWZgrzewce decimal(19,4),
    StawkaDod int,
    Netto decimal(19,4),
    Podatek decimal(19,4)
);

CREATE TABLE IF NOT EXISTS Towar (
    TowId int,
    Kod varchar(60),
    AsId int
);

CREATE TABLE IF NOT EXISTS TekstPoz (
    DokId int,
    Kolejnosc int,
    Znaczenie int,
    Tekst varchar(255)
);

CREATE TABLE IF NOT EXISTS RozPrtMag (
    DokId int,
    Kolejnosc int,
    TowId int,
    Znaczenie int,
    PMId int
);

CREATE TABLE IF NOT EXISTS DokPunkty (
    DokId int,
    Typ int,
    Kiedy datetime,
    Kwota decimal(19,4)
);

CREATE TABLE IF NOT EXISTS ParPunkty (
    ParId int,
    Typ int,
    Kiedy datetime,
    Kwota decimal(19,4)
);

CREATE TABLE IF NOT EXISTS Kontrahent (
    KontrId int,
    Rezerwa1 varchar(255) DEFAULT '',
    Zmiana datetime
);

CREATE TABLE IF NOT EXISTS Konfig (
    ParGrupa varchar(60),
    ParNazwa varchar(60),
    ParWartosc varchar(255)
);

CREATE TABLE IF NOT EXISTS Asort (
    AsId int,
    Nazwa varchar(60)
);

CREATE TABLE IF NOT EXISTS TekstDok (
    DokId int,
    Znaczenie int,
    Tekst varchar(255)
);

CREATE TABLE IF NOT EXISTS Kasa (
    KasaId int,
    Numer int,
    MagId int,
    Kod varchar(60),
    Stanowisko varchar(60),
    Aktywny int
);

CREATE TABLE IF NOT EXISTS DokKasa (
    DokId int,
    KasaId int
);

CREATE TABLE IF NOT EXISTS DokKontr (
    DokId int,
    KontrId int
);

CREATE TABLE IF NOT EXISTS Sklep (
    SklepId int,
    NrSklepu int,
    MagId int,
    Rola int
);

CREATE TABLE IF NOT EXISTS SklepDok (
    SklepId int,
    SklepDokId int,
    SklepKasaId int,
    TypDok int,
    Data datetime
);

CREATE TABLE IF NOT EXISTS SklepTekstDok (
    SklepId int,
    SklepDokId int,
    Znaczenie int,
    Tekst varchar(255)
);

CREATE TABLE IF NOT EXISTS SklepKasa (
    SklepId int,
    SklepKasaId int,
    Numer int
);

CREATE TABLE IF NOT EXISTS FlagaKasy (
    NrKasy int,
    Flaga int,
    Klucz varchar(255)
);

CREATE TABLE IF NOT EXISTS DokFiskalny (
    DokFiskId int,
    DokId int
);

CREATE TABLE IF NOT EXISTS CenaMag (
    MagId int,
    TowId int,
    CenaZak decimal(19,4),
    CenaWyj decimal(19,4)
);

CREATE TABLE IF NOT EXISTS CenaPoz (
    TowId int,
    PoziomCen int,
    Cena decimal(19,4)
);

CREATE TABLE IF NOT EXISTS Przydzial (
    KasaId int,
    AsId int
);

CREATE TABLE IF NOT EXISTS Licznik (
    TypDok int,
    MagId int,
    Counter int,
    CounterMag int,
    Format varchar(60)
);

CREATE TABLE IF NOT EXISTS DokWaluta (
    DokId int,
    Waluta varchar(10),
    Kurs decimal(19,4)
);

CREATE TABLE IF NOT EXISTS Uzytkownik (
    UzId int
);
