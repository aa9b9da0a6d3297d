package unnamed;

import java.math.BigDecimal;

/**
 * The Dok row of a POS document, its values under the Dok columns: the subtype is Opcja1, the
 * reservation flag Opcja2, the price basis, position mode and VAT mode Param1 to Param3, and the
 * version the change time Zmiana. The sales VAT totals go to NettoDet and PodatekDet, the purchase
 * ones to NettoMag and PodatekMag.
 */
public class DocumentRow extends DataRecord {
    /**
     * An empty row, as a new PosDocument starts with.
     */
    public DocumentRow() {
    }

    /**
     * Wraps a row already read from the database, as DocumentRows.load does.
     */
    protected DocumentRow(DbRecord source) {
        super(source);
    }

    public void setDocType(int docType) {
        put("TypDok", docType);
    }

    public void setStatus(int status) {
        put("Aktywny", status);
    }

    public void setSubType(int subType) {
        put("Opcja1", subType);
    }

    public void setReserved(int reserved) {
        put("Opcja2", reserved);
    }

    public void setNet(Decimal net) {
        put("Netto", net);
    }

    public void setTax(Decimal tax) {
        put("Podatek", tax);
    }

    public void setTotal(Decimal total) {
        put("Razem", total);
    }

    public void setDiscountPercent(Decimal discountPercent) {
        put("RabatProc", discountPercent);
    }

    public void setUserId(int userId) {
        put("UzId", userId);
    }

    public void setNumber(String number) {
        put("NrDok", number);
    }

    public void setPurchasePricesGross(int purchasePricesGross) {
        put("CenyZakBrutto", purchasePricesGross);
    }

    public void setSalePricesGross(int salePricesGross) {
        put("CenySpBrutto", salePricesGross);
    }

    public void setIssueDate(PosDate issueDate) {
        put("Data", issueDate);
    }

    public void setOperationDate(PosDate operationDate) {
        put("DataDod", operationDate);
    }

    public void setWarehouseId(int warehouseId) {
        put("MagId", warehouseId);
    }

    public void setPriceLevel(int priceLevel) {
        put("PoziomCen", priceLevel);
    }

    public int getPriceBasis() {
        return intOf("Param1");
    }

    public int getPositionMode() {
        return intOf("Param2");
    }

    public int getVatMode() {
        return intOf("Param3");
    }

    public void setSalesNet(BigDecimal salesNet) {
        put("NettoDet", salesNet);
    }

    /**
     * Stores the tax, gross less the net set before.
     */
    public void setSalesGross(BigDecimal salesGross) {
        // setSalesNet has to be called first, because the net is read back from the row here.
        // Example: gross 12.30 with net 10.00 stores 2.30.
        put("PodatekDet", salesGross.subtract(getDecimal("NettoDet").value()));
    }

    public void setPurchaseNet(BigDecimal purchaseNet) {
        put("NettoMag", purchaseNet);
    }

    /**
     * Stores the tax, gross less the net set before.
     */
    public void setPurchaseGross(BigDecimal purchaseGross) {
        // The same order applies: call setPurchaseNet first. Example: gross 24.60 with net 20.00
        // stores 4.60.
        put("PodatekMag", purchaseGross.subtract(getDecimal("NettoMag").value()));
    }

    public DateValue getVersion() {
        return getDateValue("Zmiana");
    }

    /**
     * A missing or null column reads as 0, so the three Param getters never return null.
     */
    private int intOf(String column) {
        Integer value = getInt(column);
        return value == null ? 0 : value;
    }
}
