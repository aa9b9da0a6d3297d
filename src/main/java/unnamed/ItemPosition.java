/*
 * Carries one position's values as plain fields with setters and getters and no checks or
 * computation: each getter returns what its setter stored, ints defaulting to 0 and Decimals to
 * null until set.
 */
package unnamed;

/**
 * The position of a POS document item: product, quantity, prices, VAT rate (in hundredths of a
 * percent, 2300 for 23%, -1 exempt), discount, input method and price level.
 */
public class ItemPosition {
    /**
     * Only the value set; nothing here keeps orders unique across the items of a document.
     */
    private int order;
    private int productId;
    /**
     * Null until set, so arithmetic on the quantity needs it set first.
     */
    private Decimal quantity;
    private Decimal price;
    /**
     * An unset rate reads as 0, the same as a rate set to 0.
     */
    private int vatRate;
    private Decimal discount;
    /**
     * Read back through getFinalPrice; nothing here derives it from price and discount, so it
     * holds only what setPriceAfterDiscount stored.
     */
    private Decimal priceAfterDiscount;
    private int kind;
    private int inputMethod;
    private int priceLevel;
    private int priceType;
    private Decimal listPrice;
    private Decimal purchasePrice;
    private Decimal retailPrice;
    /**
     * Stored as given; it is not computed from quantity and price here.
     */
    private Decimal value;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public Decimal getQuantity() {
        return quantity;
    }

    public void setQuantity(Decimal quantity) {
        this.quantity = quantity;
    }

    public Decimal getPrice() {
        return price;
    }

    public void setPrice(Decimal price) {
        this.price = price;
    }

    public int getVatRate() {
        return vatRate;
    }

    public void setVatRate(int vatRate) {
        this.vatRate = vatRate;
    }

    public Decimal getDiscount() {
        return discount;
    }

    public void setDiscount(Decimal discount) {
        this.discount = discount;
    }

    /**
     * The price after the discount.
     */
    public Decimal getFinalPrice() {
        return priceAfterDiscount;
    }

    /**
     * The setter for the field getFinalPrice returns; the two names differ.
     */
    public void setPriceAfterDiscount(Decimal priceAfterDiscount) {
        this.priceAfterDiscount = priceAfterDiscount;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getInputMethod() {
        return inputMethod;
    }

    public void setInputMethod(int inputMethod) {
        this.inputMethod = inputMethod;
    }

    public int getPriceLevel() {
        return priceLevel;
    }

    public void setPriceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public Decimal getListPrice() {
        return listPrice;
    }

    public void setListPrice(Decimal listPrice) {
        this.listPrice = listPrice;
    }

    public Decimal getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(Decimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public Decimal getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(Decimal retailPrice) {
        this.retailPrice = retailPrice;
    }

    public Decimal getValue() {
        return value;
    }

    public void setValue(Decimal value) {
        this.value = value;
    }
}
