/*
 * Lists configuration option keys as bare constants with no fields, methods or constructor, so
 * each key carries only its name and its ordinal. Blank lines group the constants, and most names
 * share the pcmpar prefix, with pclpar and mplatform keys near the end. Code that looks an option
 * up by string through valueOf depends on the exact spelling. Code that stores or compares
 * ordinals depends on the declaration order. Both must be kept when the list is edited.
 */
package unnamed;

/**
 * Ordinals start at 0 with the first constant, so pcmparCenySprzedazyBrutto has ordinal 0, the
 * next constant 1, and so on down the list. Inserting a constant anywhere shifts the ordinal of
 * every constant after it, while appending at the end leaves existing ordinals unchanged.
 */
public enum ConfigOption {
    pcmparCenySprzedazyBrutto,
    pcmparRachunekMarzy,
    pcmparRachunekRabatuHurtowego,
    pcmparRachunekNarzutuNocnego,
    pcmparDomyslnieCenaOtwarta,
    /**
     * MinKodKreskowy and MaxKodKreskowy, like the MinKodKrotkiDoWazonego and
     * MaxKodKrotkiDoWazonego pair below, are separate constants. The enum itself does not tie a
     * pair together or check that one value lies below the other.
     */
    pcmparMinKodKreskowy,
    pcmparMaxKodKreskowy,
    pcmparLiteryWKodzieKreskowym,
    pcmparKodyZaczynajaceSieOdZera,
    pcmparJakTworzycKodWlasny,
    pcmparWykorzystanieZwolnionychKodow,
    pcmparPrefixKoduWlasnego,
    pcmparPierwszyKodWlasny,
    pcmparSprawdzacSumeKoduEAN,
    pcmparSprawdzacSumeKoduUPCA,
    pcmparAutomatyczneWazone,
    pcmparTworzycWlasneWazone,
    pcmparKodyWazoneBezPrefiksu,
    pcmparKodyKrotkieDoWazonych,
    pcmparMinKodKrotkiDoWazonego,
    pcmparMaxKodKrotkiDoWazonego,
    pcmparWymuszanieCenyZak,
    pcmparWymuszanieMarzy,
    pcmparZamrozonaPrzecenaZKarty,
    pcmparPrzecenyZHarmZmianCen,
    pcmparDomyslnaStawka,
    pcmparDomyslnyMagazyn,
    pcmparDomyslnyAsortyment,
    pcmparDomyslnaJM,
    pcmparJMWazone,
    pcmparBlokadaSkrotu,
    pcmparBlokadaStawki,
    pcmparAutomatycznePLU,
    pcmparOffsetPLU,
    pcmparWysylacKodyZgrzewek,
    pcmparWysylacInneKodyDod,
    pcmparDniHistoriiDostaw,
    pcmparDaneLogistyczne,
    pcmparSprawdzacUnikalnoscNIP,
    pcmparSprawdzacUnikalnoscKartyStalegoKlienta,
    pcmparIndeks1Centralny,
    pcmparWysNaKasyNowyTowar,
    pcmparWysNaKasyReplTowCentr,
    pcmparWysNaKasyTowarPrzyjety,
    pcmparKomplety,
    pcmparBazaPomijaZnakiPrzySortowaniu,
    pcmparPrzydzialUzytkownikowDoMagazynow,
    pcmparUlamkoweStawkiVat,
    pcmparZachowujTypyKthNaWykazach,
    pcmparZachowujTypyTowNaWykazach,
    /**
     * The four numbered RolaUzytkownika keys are distinct constants that differ only in their
     * final digit. valueOf needs that digit, and the enum gives no way to pick out just this set
     * other than by name or by ordinal range.
     */
    pcmparRolaUzytkownika1,
    pcmparRolaUzytkownika2,
    pcmparRolaUzytkownika3,
    pcmparRolaUzytkownika4,
    pcmparArtykuly,
    pcmparOkresObslugiHZC,
    pcmparPrzydzialKategoriiDoAsortymentow,
    pcmparZnacznikZmianyAsortymentow,
    pcmparSzukanieKontrahentaPoNrNIPNaNowyDok,
    pcmparKontrolaPoprawnosciNIP,
    pcmparObslugaNajnizszychCenSprzedazyOmnibus,
    pcmparMarzeZAsortymentuDlaNowychTowarow,

    /**
     * Blank lines separate groups only visually and have no effect on ordinals, so
     * pcmparZakupyKwotyPrzedRabatem simply follows pcmparMarzeZAsortymentuDlaNowychTowarow with
     * the next ordinal.
     */
    pcmparZakupyKwotyPrzedRabatem,
    pcmparZakupyWprowadzaniePrzezWartosc,
    pcmparZakupyKwotyBrutto,
    pcmparZakupyVatDetalicznyOdWartosci,
    pcmparZakupyVatDetalicznyOdBrutto,
    pcmparZakupyWyswietlanieMarzy,
    pcmparZakupyWielokrotnieTenSamTowar,
    pcmparSprzedazOpakowaniaModyfikujaDoZaplaty,
    pcmparZakupyLuzneFaktury,
    pcmparZakupyWidelkiCenyZak,
    pcmparZakupyOstatniaCena,
    pcmparZakupyAktualizacjaCenZakupu,
    pcmparZakupyAktualizacjaCenSprzedazy,
    pcmparZakupyAutomatycznePrzeceny,
    pcmparZakupyTypDokPrzeceny,
    pcmparZakupyEdycjaIloscWZgrzewceNaPozycji,
    pcmparZakupyEdycjaMarzy,

    pcmparZakupyPrzeliczacVatWPodsumowaniuStawek,

    pcmparNowaPZMPPropozycjaPrzeceny,
    pcmparPoprawaPZMPPropozycjaPrzeceny,
    pcmparPrzecenyZDostawIloscAktualna,
    pcmparPrzecenyAktualizacjaCenSprzedazy,
    pcmparPrzecenyWielokrotnieTenSamTowar,
    pcmparPrzecenyTylkoStanyDodatnie,
    pcmparPrzecenyVatOdWartosci,
    pcmparPrzecenyPodatekOdBrutto,

    pcmparAktualizacjaCenyHurtowej,
    pcmparAktualizacjaCenyNocnej,
    pcmparZakupyCenySpZEDI,
    pcmparZakupyZmianaCenyZakZEDI,
    pcmparZakupyAutomatEDI,
    pcmparEtykietaGdyNowyTowar,
    pcmparEtykietaGdyZmianaCeny,
    pcmparZamowieniaEdycjaCeny,
    pcmparBlokadaWielkosciZDostawyNaRozbieznosci,
    pcmparBlokadaDostawcowNaDostawach,
    pcmparBlokadaDostawcowNaZamowieniach,
    pcmparBlokadaCenyZakupuNaDostawach,
    pcmparZakupyPodatekVatRR,
    pcmparZwDostModyfikujeCeneMag,
    pcmparRozbDostModyfikujeCeneMag,
    pcmparWymianaTowModyfikujeCeneMag,
    pcmparObrOpakModyfikujeCeneMag,
    pcmparKorDostAnalizaJuzWpisanych,
    pcmparCenaDetNaZwIRozbZDostawy,
    pcmparZakupyAnalizaKontraktow,
    pcmparPropozycjaRozpakowaniaKartonow,
    pcmparZakupyKontrolaCzynnyPodatnikNonUE,
    pcmparZakupyKontrolaCzynnyPodatnikUE,
    pcmparZakupyKontrolaCzynnyPodatnikVat,

    /**
     * The keys with Sprzedaz in their names do not all sit together: pcmparZwParTylkoInfo and the
     * pcmparZbijanieSpDet keys are placed among them. Any code that selects a group by ordinal
     * range rather than by name must be checked against this exact order.
     */
    pcmparSprzedazPodatekOdBrutto,
    pcmparSprzedazWZBezPytania,
    pcmparSprzedazAutoObrOpak,
    pcmparSprzedazDaneWartoscioweNaWZ,
    pcmparSprzedazWielokrotnieTenSamTowar,
    pcmparSprzedazZbijacPozycjeNaFakturze,
    pcmparSprzedazZbijacPozycjeParagonu,
    pcmparSprzedazPrzyBrakuTowaru,
    pcmparSprzedazWCenieZakupu,
    pcmparZwParTylkoInfo,

    pcmparSprzedazPrzekroczenieKredytu,
    pcmparSprzedazPrzekroczenieTerminu,
    pcmparSprzedazDoliczacDoKredytuLuzneWZki,
    pcmparSprzedazDoliczacDoKredytuLuzneProFormy,

    pcmparSprzedazOstatniaCena,
    pcmparSprzedazRabatProducenta,
    pcmparSprzedazRabatTowaru,
    pcmparSprzedazStalaCena,
    pcmparSprzedazRabatZaGotowke,
    pcmparSprzedazSpOpakNaFaktKli,
    pcmparSprzedazSpOpakNaZwPar,
    pcmparSprzedazOknoImportParagonu,
    pcmparSprzedazUbytki,
    pcmparSprzedazPojemniki,
    pcmparSprzedazWyborTary,
    pcmparSprzedazSzybka,
    pcmparSprzedazProFormaBlokujeStany,
    pcmparZbijanieSpDetJak,
    pcmparZbijanieSpDetOdDaty,
    pcmparZbijanieSpDetDoMagazynu,
    pcmparZbijanieSpDetReplikacja,
    pcmparSprzedazRozneCenyNaSklepy,
    pcmparSprzedazBuforowacCenyNaSklepy,
    /**
     * Like the user role keys above, the four RolaKasjera keys differ only in their trailing
     * digit.
     */
    pcmparSprzedazRolaKasjera1,
    pcmparSprzedazRolaKasjera2,
    pcmparSprzedazRolaKasjera3,
    pcmparSprzedazRolaKasjera4,
    pcmparSprzedazPrzydzialKasjerowDoKas,
    pcmparSprzedazRozliczacMinutPrzedZmKas,
    pcmparSprzedazRozliczacMinutPoZmKas,
    pcmparSprzedazRozliczacAutomatycznieZmKas,
    pcmparSprzedazRozbicieNaBony,
    pcmparSprzedazRozbicieNaKarty,
    pcmparSprzedazPrzelicznik,
    pcmparSprzedazRabatTylkoDlaCenyOtwartej,
    pcmparSprzedazCzasNaReklamacje,
    pcmparSprzedazLuzneFakturyKorygujace,
    pcmparSprzedazFaktDoParZmianaVat2014,
    pcmparSprzedazRealizacjaZamCeneDetZawszeZKarty,
    pcmparSprzedazOgraniczListeStatusuZamO,
    pcmparSprzedazMoznaPlacicZaDokMagazynowe,

    pcmparSprzedazKontrolaCzynnyPodatnikNonUE,
    pcmparSprzedazKontrolaCzynnyPodatnikUE,
    pcmparSprzedazKontrolaCzynnyPodatnikVat,

    pcmparSprzedazFVatNaOsobeFizyczna,
    pcmparSprzedazFOdbMPPTylkoGdySpelniaWarunki,
    /**
     * Several names here embed numbers, such as 450, 250, 15k and 33, as part of the identifier
     * text. valueOf is case-sensitive and needs an exact match, throwing IllegalArgumentException
     * otherwise, so those digits and letters must be given as spelled.
     */
    pcmparSprzBlokWystFaktDoParZNIPDlaParZNIp450,
    pcmparSprzedazAutoMPDoMWwMMGdyZatwierdzone,
    pcmparSprzedazFaktDoParFirmaBezNIP,
    pcmparSprzedazFaktDoParCzynnyPodatnikOsobaFiz,
    pcmparSprzedazMWSpCenaWgMagazynu,
    pcmparSprzedazMWZakCenaDetWgMagazynu,
    pcmparSprzedazZamOdbMaxIloscPozycji250,
    pcmparPartieZInnaStawkaDoPozDokSp,
    pcmparSprzedazFPlatPrzelewOd15k,
    pcmparFaktFiskTyp33,
    pcmparSprzedazObslugaKSeFWTrybie,

    pcmparSprzedazSejfTylkoPoNominalach,

    pcmparDrukFiskOnline,
    pcmparDrukFiskSzybkaSprzedaz,
    pcmparDrukFiskZapisZamykaParagon,
    pcmparDrukFiskWymusKwoteZaplaty,
    pcmparDrukFiskRabatNaOpak,
    pcmparDrukFiskPrzydzialAsortymentow,
    /**
     * The five DrukFiskKarty constants with letter and digit suffixes are distinct keys whose
     * suffixes must stay exactly as spelled. Renaming one changes its name() result and breaks any
     * lookup by the old string.
     */
    pcmparDrukFiskKarty99kkkkkkymmrx,
    pcmparDrukFiskKarty993kkkkkkkkrx,
    pcmparDrukFiskKarty99ppkkkkkkkrx,
    pcmparDrukFiskKarty99kkkkkkkkkrx,
    pcmparDrukFiskKarty2011ymmkkkkrx,
    pcmparDrukFiskSiecNaKarcie1,
    pcmparDrukFiskSiecNaKarcie2,
    pcmparDrukFiskSprawdzacSumeKarty,
    pcmparDrukFiskSkanKartyWszedzie,
    pcmparDrukFiskKartyDowolne,
    pcmparDrukFiskWdPar,
    pcmparDrukFiskWdParDowolnie,
    pcmparDrukFiskWydrukSys,
    pcmparDrukFiskDwaParagony,
    pcmparDrukFiskDodFPlat,
    pcmparDrukFiskCzeki,
    pcmparDrukFiskKarty,
    pcmparDrukFiskBony,
    pcmparDrukFiskWaluta,
    pcmparDrukFiskGotowka,
    pcmparDrukFiskResztaDodFPlat,
    pcmparDrukFiskResztaCzeki,
    pcmparDrukFiskResztaKarty,
    pcmparDrukFiskResztaBony,
    pcmparDrukFiskPrzelicznik,
    pcmparDrukFiskZmianaMagazynu,
    pcmparDrukFiskRabatZKartyOsobno,
    pcmparDrukFiskPoziomCen,
    pcmparDrukFiskKontrolaCzynnyPodatnikVat,
    pcmparDrukFiskNIPNaPodstawie,

    pcmparFirmaNazwa1,
    pcmparFirmaNazwa2,
    pcmparFirmaUlica,
    pcmparFirmaKod,
    pcmparFirmaMiasto,
    pcmparFirmaEMail,
    pcmparFirmaTelefon,
    pcmparFirmaFax,
    pcmparFirmaBank,
    pcmparFirmaKonto,
    pcmparFirmaNIP,
    pcmparFirmaNrSklepu,
    pcmparFirmaNrSeryjnyCentrali,
    pcmparFirmaCentralaDlaMinimarketa,
    pcmparNaliczaniePktLojWCentrali,
    pcmparKodKraju,

    /**
     * pcmparNumerRejestrowyBDO here and pcmparDrukFirmaNumerRejestrowyBDO much later are different
     * constants with different ordinals, even though their names share an ending.
     */
    pcmparNumerRejestrowyBDO,

    pcmparReplikacjaKodowWlasnychEAN13,
    pcmparReplikacjaKodowWlasnychEAN8,
    pcmparReplikacjaKodowKrotkich,
    pcmparReplikacjaKodowWazonych,
    pcmparNarzucacCeneZakZKartyTowaru,
    pcmparNarzucacCeneMagZKartyTowaru,
    pcmparNarzucacCenySpZKartyTowaru,

    /**
     * A switch statement over ConfigOption with no default branch does nothing for constants it
     * does not list. Adding a constant here therefore calls for a check of every such switch.
     */
    pcmparPrefixCKU,
    pcmparZakladanieCKUNaDokDostawy,
    pcmparReplikacjaAsortymentowDoCentrali,
    pcmparReplikacjaAsortymentowNaSklepy,
    pcmparPrzecenyNaSklepach,

    pcmparDokumentySklepoweDoMagazynow,
    pcmparAktualizacjaStanowMagWgSklepow,

    pcmparReplikacjaParagonow,

    pcmparOstDostawaWOknieFlag,
    pcmparPowiazaniaKthWReplu,
    pcmparPowiazaniaKthZJednym,
    pcmparBlokadaReplikacjiKth,
    pcmparPowiazaniaTowWReplu,
    pcmparPowiazaniaTowZJednym,
    pcmparPowiazaniaTowPoIndeks1,
    pcmparPowiazaniaTowPoNazwie,
    pcmparPowiazaniaTowUzupelniacKodyDod,
    pcmparKonsolaPorownTowNaSklStanZIstw,
    pcmparKonsolaZamRapSprzedIloscDni,
    pcmparRabatyLojalnoscioweWCentrali,
    pcmparRaportyWKarcieTowaruWgSklepow,
    pcmparUsuwanieTowaruZCKUZeStanemWSklepach,
    pcmparReplikacjaStanowMinMaxNaSklepy,
    pcmparCentralaTowaryBezCKU,
    pcmparReplikacjaWzorcowReceptur,
    pcmparReplikacjaKursowWalut,
    pcmparCenyZakDlaSklepowFranszyzowych,
    pcmparReplikacjaSzabMenDoWlasnych,
    pcmparReplikacjaSzabMenDoFranszyzowych,
    pcmparReplikacjaTransakcjiStalychKlientow,
    pcmparReplikacjaRegulPunktowych,
    pcmparSumowaniePunktowWCentrali,

    pcmparAutoNowaPozycja,
    pcmparPomijacRozliczenieFakturyPrzyZapisie,
    pcmparAutomatyczneKPKWJesliGotowka,
    pcmparAutomatyczneKPKWJesliKarta,

    pcmparEksportEDINowegoDokumentu,
    pcmparImportEDINaNiepustyDokument,
    pcmparEDIDomyslnieFiltrowacPoTypieDok,
    pcmparEDIPominOknoGdyOK,
    pcmparAutoEDINarzucacTyp,
    pcmparEDIMagazynZPliku,
    pcmparEDIDataZPliku,
    pcmparEDIDotyczyDokZPliku,

    pcmparEksportKodowDodNaKasy,
    pcmparPomijacOknoKodTowaru,

    pcmparPodsumowanieIlosciNaDokumentach,
    pcmparJMSumowana,

    pcmparProdukcjaZRecepturyJMId,
    pcmparRecepturaAutoCenaEw,

    pcmparOstrzegacGdyDokumentStarszyNizDni,
    pcmparPodsumowanieKwotWListachDok,

    pcmparPoziomCenNaMWZak,
    pcmparPoziomCenNaRecepturze,
    pcmparPoziomCenNaStracie,
    pcmparCenaZDostawyPrzyRozchodzieWCenachZak,

    pcmparRemAktualizacjaCenDet,

    pcmparZaokraglacCenyMagPrzySumowaniu,

    pcmparZbiorczeRozliczenia,
    pcmparWewnetrznePrzelicznik,

    pcmparOtwarcieZmianyKasjeraNaZapleczu,

    pcmparKwotyOtwarciaZmianyKasjera,
    pcmparOdbioryCzescioweWRozliczeniuZmiany,

    pcmparOdbioryCzescioweTylkoDlaPcPos7,

    pcmparOdbiorCzesciowyZZasileniem,
    pcmparEdycjaCenyMagNaNowymMWZak,

    pcmparRegulyRabatowe,
    pcmparCenaFifoWCenieMag,
    pcmparCenaEwWCenieMag,
    pcmparDataRejestruNaFakturach,
    pcmparDowartosciowanieDostawWCentrali,
    pcmparPodatekNaRemanencieOdWartosci,

    pcmparDodatkowyKomentarzNaDokumentach,

    pcmparStrataWielokrotnieTenSamTowar,
    pcmparPrzeliczacVatWStawkach,
    pcmparJakieDokMagDostawcyWRozliczeniach,
    pcmparKierowcaINrRejestracyjny,

    pcmparWyborInwentaryzatora,
    pcmparMetodaImportuZKolektora,
    pcmparCentralnaObslugaReklamacji,
    pcmparMaxRozmiarZdjeciaReklamacji,
    pcmparTekstyDodatkowe,
    pcmparPoziomCenNaZwOdbZak,

    pcmparDataZmianyStawekVAT,

    pcmparSPARKonfiguracjaKodSklepuSAP,

    pcmparZSKTylkoSprawdzarki,
    pcmparZSKZachowacZakonczonychDobrze,
    pcmparZSKZachowacZakonczonychZle,
    pcmparZSKNowyUtargZastepujeStary,
    pcmparZSKLiczbaKasPos7Offline,
    pcmparZSKRecepturyPrzyImporcie,
    pcmparEdycjaZamowienPcm2www,
    /**
     * pcmparKoniecOkresuZamknietego and pcmparKoniecOkresuZamknietegoNaSklepach on the next group
     * are separate constants, and the enum does not derive one from the other.
     */
    pcmparKoniecOkresuZamknietego,

    pcmparKoniecOkresuZamknietegoNaSklepach,
    pcmparNarzucacOkresZamknietyNaSklepy,

    pcmparRemanentDomyslnieCalosciowy,
    pcmparDomyslnaDataWaznosciKartyKontr,

    pcmparKilkaKontUJednegoStalegoKlienta,

    pcmparDrukFirmaNumerRejestrowyBDO,
    pcmparDostawyWDrodze,

    pcmparNarzucacJmNaSklepy,
    /**
     * The pclpar keys are declared in three places rather than together: these two,
     * pclparTokenInstId and pclparTokenInstKey below, and pclparImportRuleSkipShop last. Selecting
     * them needs a test on the name prefix, not an ordinal range.
     */
    pclparResourcesUrl,
    pclparParametryCykl,

    /**
     * These names mix underscores with camel case, so a string built in another naming style will
     * not match them through valueOf.
     */
    pcmparImportKontr_CEIDG_Token,
    pcmparImportKontr_Serwis_CEIDG,
    pcmparImportKontr_GUS_KluczUzytk,

    pcmparImportKontr_Kolejnosc,
    pcmparImportKontr_PriorytetImpDanychKth,

    pcmparImportKontr_DuzeLitery,
    pcmparImportKontr_PominAktuSkrotu,

    /**
     * The mplatform keys are the only ones here without a pcmpar or pclpar prefix. Code that
     * strips a fixed prefix before using a name must handle them separately.
     * mplatformPcmPlatform_Version also contains an underscore.
     */
    mplatformPierwszyStart,
    mplatformIdCrm,
    mplatformIdDomyslnyNumerKasy,
    mplatformLastUpdate,
    mplatformLastErrorMsg,
    mplatformTransmissionDelaySec,
    mplatformPcmPlatform_Version,

    pcmparPasswordCaseSensitive,
    pcmparPasswordStrongPassword,
    pcmparPasswordGlobalOverride,
    pcmparSerial,

    /**
     * pcmparSprzedazFaktDoParZNIPPrzed2020 and pcmparSprzedazFaktDoParZNIP90Dni sit far from the
     * other FaktDoPar keys above, so their ordinals are not adjacent to those keys.
     */
    pcmparSprzedazFaktDoParZNIPPrzed2020,
    pcmparSprzedazFaktDoParZNIP90Dni,

    pclparTokenInstId,
    pclparTokenInstKey,

    /**
     * As the last constant it has the highest ordinal, values().length minus one. The list ends
     * without a semicolon, so adding fields or methods to the enum first needs one after this
     * constant.
     */
    pclparImportRuleSkipShop
}
