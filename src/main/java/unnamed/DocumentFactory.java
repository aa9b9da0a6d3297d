/*
 * Turns a cash-register receipt packet into a PosDocument. findReceiptIds locates a stored receipt
 * text matching the header's register, system number, time and store, and returns its DokId,
 * version and last order and item numbers. buildDocument maps the header's document type to a
 * stored type, subtype and status, then fillDocument fills the row, the texts and one position per
 * entry of items. When the ReceiptLookup passed in holds a DokId, that stored row is reloaded and
 * overwritten. Per item, fillDocument derives prices, price level and input method and adds
 * amounts to a sales and a purchase VAT summary; only special types and docType 50 copy those
 * totals back onto the row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentFactory {

    /**
     * Returns a ReceiptLookup for the newest stored document whose kind-16 text starts with the
     * key built below; when nothing matches, this method sets no field of the lookup. The version
     * comes from the stored document row, and the last order number and item id are each parsed
     * only when their tag and a closing > are both present.
     */
    static ReceiptLookup findReceiptIds(DbConnection conn,
                                         PriceList priceList,
                                         DocumentHeader header) throws Exception {
        ReceiptLookup info = new ReceiptLookup();
        // Key layout: receipt type code;register number;system number;document time in epoch
        // milliseconds, followed by ;store number only when the header has one.
        String key = PosDocumentFinder.docTypeCode(PosDocumentKind.Receipt) + ";" + header.getCashRegisterNo() + ";" + header.getSystemNo() + ";" + header.getDocumentTime().toDate().getTime();
        if (header.getStoreNo() != null) {
            key = key + ";" + header.getStoreNo();
        }
        // Ordering by DokId descending and taking the first row picks the most recently created
        // document when several texts share the key prefix.
        String sql = "select DokId from TekstDok where Tekst like :dTekst and znaczenie=:dZnaczenie order by DokId desc";
        ArrayList params = Queries.newParameters();
        // The trailing % makes this a prefix match, so a key built without a store number also
        // matches texts that continue with one.
        params.add(Queries.parameter("dTekst", key + "%"));
        params.add(Queries.parameter("dZnaczenie", 16));
        DataRecord row = Queries.selectFirst(conn, sql, params, null,
                                               false);
        if (row != null) {
            info.setDocumentId(row.getInteger("DokId").intValue());
            info.setVersion(DocumentRows.load(info.getDocumentId().intValue(), conn, false)
                .getVersion());
            // the stored text carries the last order number and item id as <OstKolejnosc=...> and <OstItemId=...>
            DocumentText text = DocumentText.load(conn, info.getDocumentId().intValue(), 16, false);
            int pos = text.getText().indexOf("<OstKolejnosc=");
            if (pos > -1) {
                int p = text.getText().indexOf(">", pos + 1);
                if (p > -1) {
                    // 14 is the length of <OstKolejnosc=, so the substring is the text up to the
                    // next >; a non-numeric value makes parseInt throw NumberFormatException out
                    // of this method.
                    info.setLastOrder(Integer.parseInt(text.getText().substring(pos + 14, p)));
                }
            }
            pos = text.getText().indexOf("<OstItemId=");
            if (pos > -1) {
                int p = text.getText().indexOf(">", pos + 1);
                if (p > -1) {
                    // 11 is the length of <OstItemId=.
                    info.setLastItemId(Integer.parseInt(text.getText().substring(pos + 11, p)));
                }
            }
        }
        return info;
    }

    /**
     * Picks the stored type, subtype and status for each supported POS type and delegates to
     * fillDocument; for example 1015 becomes 982 with subtype 5 and status 0, which isSpecialType
     * treats as special. Any other type throws, and a null type fails with a NullPointerException
     * when the switch unboxes it.
     */
    public static PosDocument buildDocument(DbConnection conn,
                                            ReceiptLookup ids,
                                            DocumentHeader header,
                                            DataRecord data,
                                            DataRecordList items) throws Exception {
        PosDocument dok = null;
        switch(header.getDocumentType()) {
            case 33:
                dok = fillDocument(conn, ids, header, data, items,
                                                     49, 0, 0);
                break;
            case 36:
                dok = fillDocument(conn, ids, header, data, items,
                                                     981, 16, 1);
                break;
            case 1001:
                dok = fillDocument(conn, ids, header, data, items,
                                                     982, 2, 1);
                break;
            case 1010:
                dok = fillDocument(conn, ids, header, data, items,
                                                     982, 4, 1);
                break;
            case 1012:
                dok = fillDocument(conn, ids, header, data, items,
                                                     50, 0, 0);
                break;
            case 1015:
                dok = fillDocument(conn, ids, header, data, items,
                                                     982, 5, 0);
                break;
            case 1020:
                dok = fillDocument(conn, ids, header, data, items,
                                                     982, 9, 1);
                break;
            case 1023:
                dok = fillDocument(conn, ids, header, data, items,
                                                     982, 6, 1);
                break;
            case 1028:
                dok = fillDocument(conn, ids, header, data, items,
                                                     982, 11, 1);
                break;
            case 1029:
                dok = fillDocument(conn, ids, header, data, items,
                                                     982, 12, 1);
                break;
            case 1031:
                dok = fillDocument(conn, ids, header, data, items,
                                                     982, 7, 1);
                break;
            default:
                throw new Exception("[PcmZapiszDokument.przygotujDane] Nieobslugiwany typ dokumentu: "
                                                 + header.getDocumentType());
        }
        return dok;
    }

    /**
     * Fills one PosDocument in three steps: row fields and texts first, then one position per item
     * along with its VAT amounts, then, for special types and docType 50, the row's sales and
     * purchase totals. docType, docSubType and docStatus are the values chosen in buildDocument.
     */
    private static PosDocument fillDocument(DbConnection conn,
                                            ReceiptLookup ids,
                                            DocumentHeader header,
                                            DataRecord data,
                                            DataRecordList items,
                                            int docType,
                                            int docSubType,
                                            int docStatus) throws StorageException {
        PosDocument dok = new PosDocument();
        // With a DokId from findReceiptIds, the stored row is loaded and its fields overwritten
        // below; otherwise dok.row keeps what the PosDocument constructor gave it.
        if (ids.getDocumentId() != null) {
            dok.row = DocumentRows.load(ids.getDocumentId().intValue(), conn, false);
        }
        dok.row.setDocType(docType);
        dok.row.setStatus(docStatus);
        dok.row.setSubType(docSubType);
        // The reservation flag applies only to docType 49 and is only ever set to 1 here, never
        // cleared.
        if (docType == 49 && data.has("Rezerwacja")) {
            if (data.getBoolean("Rezerwacja")) {
                dok.row.setReserved(1);
            }
        }
        dok.row.setNet(data.getDecimal("Netto"));
        dok.row.setTax(data.getDecimal("Podatek"));
        dok.row.setTotal(data.getDecimal("Razem"));
        if (data.has("RabatProc") && data.getDecimal("RabatProc") != null) {
            dok.row.setDiscountPercent(data.getDecimal("RabatProc"));
        }
        dok.row.setUserId(data.getInteger("UzId").intValue());
        if (data.has("KontrId") && data.get("KontrId") != null) {
            dok.contractorId = data.getInteger("KontrId");
        }
        dok.row.setNumber(header.getDocNumber());
        dok.number = header.getDocNumber();
        if (data.has("CenyZakBrutto") && data.getInteger("CenyZakBrutto") != null) {
            dok.row.setPurchasePricesGross(data.getInteger("CenyZakBrutto")
                .intValue());
        }
        if (data.has("CenySpBrutto") && data.getInteger("CenySpBrutto") != null) {
            dok.row.setSalePricesGross(data.getInteger("CenySpBrutto").intValue());
        }
        // The source text has kind 16, the same kind findReceiptIds searches, and is built from
        // the same header fields, with 0 passed when the header has no store number.
        dok.sourceText = new DocumentText();
        dok.sourceText.setText(ReceiptKeys.build(PosDocumentKind.Receipt,
                                                header.getCashRegisterNo()
                                                    .intValue(),
                                                header.getSystemNo()
                                                    .intValue(),
                                                (header.getStoreNo() != null) ? header.getStoreNo().intValue() : 0,
                                                header.getDocumentTime()));
        dok.sourceText.setKind(16);
        dok.row.setIssueDate(header.getDocumentTime());
        dok.row.setOperationDate(header.getDocumentTime());
        // The document name becomes a kind-177 text only when it is non-empty.
        if (header.getDocumentName().length() > 0) {
            DocumentText text = new DocumentText();
            text.setKind(177);
            text.setText(header.getDocumentName());
            dok.texts.add(text);
        }
        // MagId sets both dok.warehouseId and the row's warehouse. KasaId, read afterwards,
        // overwrites only the row's warehouse with the register's, so the price maps below still
        // use the MagId value.
        if (data.has("MagId")) {
            dok.warehouseId = data.getInteger("MagId");
            dok.row.setWarehouseId(dok.warehouseId);
        }
        if (data.has("KasaId")) {
            dok.registerId = data.getInteger("KasaId");
            CashRegister register = CashRegister.load(conn,
                                                       dok.registerId, false);
            dok.row.setWarehouseId(register.getWarehouseId().intValue());
            dok.registerCode = register.getCode();
        }
        if (data.has("TextComment")) {
            DocumentText text = new DocumentText();
            text.setKind(17);
            text.setText(data.getString("TextComment"));
            dok.texts.add(text);
        }
        if (data.has("DokIdZamowieniaOdb")) {
            DocumentText text = new DocumentText();
            text.setKind(137);
            text.setText(data.getInteger("DokIdZamowieniaOdb")
                .toString());
            dok.texts.add(text);
        }
        // vatSums collects the per-item sales amounts and totalSums the purchase values; both feed
        // the row totals at the end.
        VatSummary vatSums = VatSummaries.createSalesSummary();
        VatSummary totalSums = VatSummaries.createPurchaseSummary();
        dok.systemNumber = header.getSystemNo();
        // Both maps are keyed by product id: purchase prices for the warehouse, and, with the flag
        // true, the out prices that docType 50 uses as list prices.
        HashMap purchasePrices = buildPriceMap(items, false,
                                                              dok.warehouseId,
                                                              conn);
        HashMap outPrices = buildPriceMap(items, true,
                                                                 dok.warehouseId,
                                                                 conn);
        // The price level defaults to 1. It is written to the row only when the data carries one,
        // but the level price map and the special-type positions always use it.
        int priceLevel = 1;
        if (data.has("PriceLevel") && data.get("PriceLevel") != null) {
            priceLevel = data.getInteger("PriceLevel");
            dok.row.setPriceLevel(priceLevel);
        }
        HashMap<Integer, ?> levelPrices = buildPriceMapForLevel(items,
                                                                priceLevel, conn);
        for (int i = 0;
             i < items.size();
             i++) {
            DataRecord itemsStruct = ((DataRecord) items.get(i));
            DataRecord values = itemsStruct.getRecord("ItemData");
            PosDocumentItem it = new PosDocumentItem();
            it.position = new ItemPosition();
            it.position.setOrder(0);
            // Items without Kolejnosc keep order 0.
            if (itemsStruct.has("Kolejnosc")) {
                it.position.setOrder(itemsStruct.getInteger("Kolejnosc")
                    .intValue());
            }
            it.position.setProductId(values.getInteger("TowId").intValue());
            it.position.setQuantity(Decimals.valueOf(values.getDecimal("Ilosc")));
            it.position.setPrice(Decimals.valueOf(values.getDecimal("Cena")));
            // Comment1 becomes an item text of kind 0 and Comment2 one of kind 13.
            if (values.has("Comment1")) {
                ItemText text = new ItemText();
                text.setKind(0);
                text.setText(values.getString("Comment1"));
                it.texts.add(text);
            }
            if (values.has("Comment2")) {
                ItemText text = new ItemText();
                text.setKind(13);
                text.setText(values.getString("Comment2"));
                it.texts.add(text);
            }
            // Without Stawka the position keeps its default VAT rate, and that rate decides below
            // whether the item is exempt.
            if (values.has("Stawka") && values.get("Stawka") != null) {
                it.position.setVatRate(values.getInteger("Stawka").intValue());
            }
            Decimal price = null;
            boolean exempt = false;
            // gross multiplier: 1 + rate scaled by 10^-4, or ONE when the item has no rate
            Decimal grossMultiplier = null;
            // A rate of -1 marks the item exempt; otherwise, for example, rate 2300 gives 0.23 and
            // a multiplier of 1.23.
            if (it.position.getVatRate() == -1) {
                exempt = true;
                grossMultiplier = Decimals.ONE;
            } else {
                grossMultiplier = Decimals.valueOf(it.position.getVatRate())
                    .scaleByPowerOfTen(-4)
                    .add(Decimals.valueOf(1));
            }
            // DiscountValue is a fraction taken off the price: rabatRef is 1 minus it, so a
            // discount of 0.1 keeps 0.9 of the price.
            if (values.has("DiscountValue")) {
                it.position.setDiscount(Decimals.valueOf(values.getDecimal("DiscountValue")));
                Decimal rabatRef = Decimals.valueOf(1);
                rabatRef = rabatRef.subtract(it.position.getDiscount());
                price = Decimals.valueOf(it.position.getPrice());
                Decimal discounted;
                // Special types on price basis 0 discount the price directly and round to 2
                // places. The other path grosses the price up, rounds, discounts, rounds again and
                // divides back to 4 places. Example: price 10, multiplier 1.23, discount 0.1 gives
                // 12.30, then 11.07, then 9.0000.
                if (isSpecialType(docType, docSubType)
                    && dok.row.getPriceBasis() == 0) {
                    discounted = price.multiply(rabatRef)
                        .round(2);
                } else {
                    discounted = price.multiply(grossMultiplier)
                        .round(2).multiply(rabatRef)
                        .round(2).divide(grossMultiplier,
                                             4);
                }
                it.position.setPriceAfterDiscount(discounted);
            } else {
                // Without a discount, the price after discount is Cena as given.
                it.position.setDiscount(Decimals.ZERO);
                it.position.setPriceAfterDiscount(Decimals.valueOf(values.getDecimal("Cena")));
            }
            it.position.setKind(0);
            // Position mode 1 on the row switches every item to kind 4.
            if (dok.row.getPositionMode() == 1) {
                it.position.setKind(4);
            }
            // The defaults are input method 1 and price level 6. Special types use 3 and the
            // document's price level, and docType 50 uses 1 and level 5 and takes its list price
            // from the out-price map. An InputMethod on the item overrides each of these methods,
            // but not the price level.
            it.position.setInputMethod(1);
            it.position.setPriceLevel(6);
            if (isSpecialType(docType, docSubType)) {
                it.position.setInputMethod(3);
                it.position.setPriceLevel(priceLevel);
            }
            if (docType == 50) {
                it.position.setInputMethod(1);
                it.position.setPriceLevel(5);
                Decimal outPrice = (Decimal) outPrices.get(values.getInteger("TowId"));
                if (outPrice != null) {
                    it.position.setListPrice(outPrice);
                }
            }
            if (values.has("InputMethod")) {
                it.position.setInputMethod(values.getInteger("InputMethod")
                    .intValue());
            }
            it.itemId = itemsStruct.getInteger("ItemId");
            // A product missing from the purchase map keeps the position's default purchase price
            // and adds 0 to the purchase summary below.
            Decimal purch = (Decimal) purchasePrices.get(values.getInteger("TowId"));
            if (purch != null) {
                it.position.setPurchasePrice(purch);
            }
            Decimal det = null;
            // CenaDet sets the retail price and, for special types, the list price. A price found
            // in the level map then replaces that list price, so the level price wins when both
            // exist.
            if (values.has("CenaDet") && values.get("CenaDet") != null) {
                det = Decimals.valueOf(values.getDecimal("CenaDet"));
                it.position.setRetailPrice(det);
                if (isSpecialType(docType, docSubType)) {
                    it.position.setListPrice(det);
                }
            }
            if (isSpecialType(docType, docSubType)) {
                Decimal levelPrice = (Decimal) levelPrices.get(values.getInteger("TowId"));
                if (levelPrice != null) {
                    it.position.setListPrice(levelPrice);
                }
            }
            dok.items.add(it);
            // The item is already in the document, and the value set at the end of this iteration
            // still reaches it through the same object. Amounts are based on the final price, or
            // on the retail price when CenaDet was given.
            Decimal priceProduct = it.position.getFinalPrice();
            if (det != null) {
                priceProduct = det;
            }
            Decimal purchVal = Decimals.ZERO;
            // The unit price is rounded to 2 places before multiplying by quantity, then the
            // product is rounded again: 4.567 with quantity 3 gives 4.57 × 3 = 13.71.
            if (purch != null) {
                purchVal = purch.round(2)
                    .multiply(it.position.getQuantity())
                    .round(2);
            }
            VatRate rozliczenie = VatSummaries.newRate();
            rozliczenie.setExempt(exempt);
            // A VatSummaryException here or in the sums below is printed to standard error and
            // processing continues.
            try {
                if (!exempt) {
                    // Unlike grossMultiplier, the percent scales by 10^-2. Example: 2300 gives 23.
                    rozliczenie.setPercent(Decimals.valueOf(it.position.getVatRate())
                        .scaleByPowerOfTen(-2));
                }
                totalSums.addAmount(rozliczenie, purchVal);
            } catch (VatSummaryException e) {
                e.printStackTrace(System.err);
            }
            // Non-special types take this branch unless the row's VAT mode is 1 and the position's
            // price type is not 2.
            if (!isSpecialType(docType, docSubType)
                && (dok.row.getVatMode() != 1 || it.position.getPriceType() == 2)) {
                // Example with base 9.00, quantity 2 and multiplier 1.23: brutto is 18.00, netto
                // is 11.07 × 2 = 22.14, and 4.14 is passed as their difference.
                Decimal brutto = priceProduct.round(2)
                    .multiply(it.position.getQuantity())
                    .round(2);
                Decimal netto;
                if (exempt) {
                    netto = Decimals.valueOf(brutto);
                } else {
                    netto = priceProduct.multiply(grossMultiplier)
                        .round(2).multiply(it.position.getQuantity())
                        .round(2);
                }
                try {
                    vatSums.addAmounts(rozliczenie, brutto, netto
                        .subtract(brutto),
                                      netto);
                } catch (VatSummaryException e) {
                    e.printStackTrace(System.err);
                }
                // In this branch the value is raw quantity times Cena, with no discount and no
                // rounding.
                it.position.setValue(Decimals.valueOf(values.getDecimal("Ilosc")).multiply(Decimals.valueOf(values.getDecimal("Cena"))));
            } else {
                // Special types on price basis 1 add a single amount, built like netto above. The
                // rest add the brutto and netto pair, but apply the multiplier after the quantity.
                if (isSpecialType(docType, docSubType)
                    && dok.row.getPriceBasis() == 1) {
                    Decimal netto = priceProduct.multiply(grossMultiplier)
                        .round(2).multiply(it.position.getQuantity())
                        .round(2);
                    try {
                        vatSums.addAmount(rozliczenie, netto);
                    } catch (VatSummaryException e) {
                        e.printStackTrace(System.err);
                    }
                } else {
                    Decimal brutto = priceProduct.round(2)
                        .multiply(it.position.getQuantity())
                        .round(2);
                    Decimal netto;
                    if (exempt) {
                        netto = Decimals.valueOf(brutto);
                    } else {
                        // Applying the multiplier after the quantity can change the result by a
                        // cent: base 1.01, quantity 3, multiplier 1.23 gives 3.03 × 1.23 = 3.73
                        // here, against 1.24 × 3 = 3.72 in the first branch.
                        netto = brutto.multiply(grossMultiplier)
                            .round(2);
                    }
                    try {
                        vatSums.addAmounts(rozliczenie, brutto, netto
                            .subtract(brutto),
                                          netto);
                    } catch (VatSummaryException e) {
                        e.printStackTrace(System.err);
                    }
                }
                // The value multiplies the final price by the multiplier, rounds to 2 places
                // except for special types on price basis 0, scales by quantity and divides the
                // multiplier back out to 4 places. Example: 9.0000, multiplier 1.23, quantity 2
                // gives 11.07, then 22.14, then 18.0000.
                Decimal netto2 = Decimals.valueOf(it.position.getFinalPrice()).multiply(grossMultiplier);
                if (!isSpecialType(docType, docSubType)
                    || dok.row.getPriceBasis() == 1) {
                    netto2 = netto2.round(2);
                }
                it.position.setValue(Decimals.valueOf(netto2.multiply(it.position.getQuantity())).divide(grossMultiplier,
                                    4));
            }
        }
        // Only special types and docType 50 copy the summary totals onto the row and may replace
        // the operation date with DataDod; other types leave these row fields as loaded or
        // defaulted.
        if (isSpecialType(docType, docSubType) || docType == 50) {
            dok.row.setSalesNet(vatSums.getNetTotal().round(2).value());
            dok.row.setSalesGross(vatSums.getGrossTotal().round(2).value());
            dok.row.setPurchaseNet(totalSums.getNetTotal().round(2).value());
            dok.row.setPurchaseGross(totalSums.getGrossTotal().round(2).value());
            if (data.has("DataDod") && data.get("DataDod") != null) {
                dok.row.setOperationDate(Dates.fromValue(data.getDateValue("DataDod")));
            }
        }
        return dok;
    }

    /**
     * True for docType 49 and for subtypes 5, 6 and 7, which from buildDocument means header types
     * 33, 1015, 1023 and 1031.
     */
    private static boolean isSpecialType(int docType,
                                                       int docSubType) {
        return docType == 49 || docSubType == 5 || docSubType == 6 || docSubType == 7;
    }

    /**
     * Requests one price per item from ProductPrices, each product given as its TowId in string
     * form with product type 0, all for the same warehouse; fillDocument reads the result by the
     * Integer TowId. outPrices chooses which price set is loaded, and an item listed twice is
     * requested twice.
     */
    private static HashMap buildPriceMap(DataRecordList data,
                                                       boolean outPrices,
                                                       int magId,
                                                       DbConnection conn) throws StorageException {
        ValueArray products = new ValueArray(ValueType.STRUCT);
        for (int i = 0; i < data.size(); i++) {
            DataRecord itemsStruct = ((DataRecord) data.get(i));
            DataRecord values = itemsStruct.getRecord("ItemData");
            ValueStruct key = new ValueStruct();
            key.put("ProductExtId", values.getInteger("TowId").toString());
            key.put("ProductType", Integer.valueOf(0));
            products.add(key);
        }
        return ProductPrices.load(products, outPrices,
                                                   magId, new PriceOptions(), conn);
    }

    /**
     * Uses the same request list as buildPriceMap, but priced at the given level and with no
     * warehouse.
     */
    private static HashMap buildPriceMapForLevel(DataRecordList data,
                                                               int priceLevel,
                                                               DbConnection conn) throws StorageException {
        ValueArray products = new ValueArray(ValueType.STRUCT);
        for (int i = 0; i < data.size(); i++) {
            DataRecord itemsStruct = ((DataRecord) data.get(i));
            DataRecord values = itemsStruct.getRecord("ItemData");
            ValueStruct key = new ValueStruct();
            key.put("ProductExtId", values.getInteger("TowId").toString());
            key.put("ProductType", Integer.valueOf(0));
            products.add(key);
        }
        return ProductPrices.loadForLevel(products, priceLevel, new PriceOptions(), conn);
    }
}
