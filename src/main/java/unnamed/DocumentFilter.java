/*
 * Holds the parts of a document search as separate nullable fields, and a new filter has all of
 * them null. Setters store what they are given, with no check or splitting of the text parts.
 */
package unnamed;

/**
 * What a document search is limited to; a null part does not limit it. The types and the Opcja1
 * values are comma-separated text.
 */
public class DocumentFilter {
    private String docTypes;
    private Integer warehouseId;
    /**
     * Boxed, like the other number parts, so that null can stand for no limit where a plain int
     * could not.
     */
    private Integer shopNumber;
    private String docNumber;
    /**
     * Kept as one string, such as "1,2"; nothing here splits it.
     */
    private String option1Values;
    private Integer contractorId;
    /**
     * Its kind decides which of from, to and days the range carries.
     */
    private DateRange dateRange;

    public String getDocTypes() {
        return docTypes;
    }

    public void setDocTypes(String docTypes) {
        this.docTypes = docTypes;
    }

    public Integer getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(Integer warehouseId) {
        this.warehouseId = warehouseId;
    }

    public Integer getShopNumber() {
        return shopNumber;
    }

    public void setShopNumber(Integer shopNumber) {
        this.shopNumber = shopNumber;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public String getOption1Values() {
        return option1Values;
    }

    public void setOption1Values(String option1Values) {
        this.option1Values = option1Values;
    }

    public Integer getContractorId() {
        return contractorId;
    }

    public void setContractorId(Integer contractorId) {
        this.contractorId = contractorId;
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public void setDateRange(DateRange dateRange) {
        this.dateRange = dateRange;
    }
}
