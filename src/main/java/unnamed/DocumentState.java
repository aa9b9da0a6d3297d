/*
 * Holds the mutable state of one document as exposed through DocumentInfo. Each getter returns its
 * field, and each setter replaces it without checks or copies. Until set, a document is enabled
 * and visible, not fiscal, cancelled or printed, at price level 0 and item index -1, with a
 * default price list and no alternative one.
 */
package unnamed;

public class DocumentState implements DocumentInfo {
    private boolean fiscal;
    private boolean enabled = true;
    private int sequence;
    private DataRecord document;
    private HeaderData header;
    private String number;
    /**
     * Created through PriceLists.createDefault() with the state, so getPrices returns that list
     * until setPrices replaces it.
     */
    private PriceList prices = PriceLists.createDefault();
    private boolean visible = true;
    /**
     * Starts at 0, unlike the level 1 that DocumentFactory falls back to.
     */
    private int priceLevel = 0;
    /**
     * Null until setAltPrices is called.
     */
    private PriceList altPrices;
    private boolean cancelled = false;
    private boolean printed = false;
    /**
     * Stays -1 until setItemIndex is called.
     */
    private int itemIndex = -1;

    @Override
    public int getSequence() {
        return this.sequence;
    }

    @Override
    public DataRecord getDocument() {
        return this.document;
    }

    @Override
    public HeaderData getHeader() {
        return this.header;
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    @Override
    public PriceList getPrices() {
        return this.prices;
    }

    @Override
    public int getPriceLevel() {
        return this.priceLevel;
    }

    @Override
    public PriceList getAltPrices() {
        return this.altPrices;
    }

    @Override
    public boolean isFiscal() {
        return this.fiscal;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    public void setFiscal(boolean fiscal) {
        this.fiscal = fiscal;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setDocument(DataRecord document) {
        this.document = document;
    }

    public void setHeader(HeaderData header) {
        this.header = header;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPrices(PriceList prices) {
        this.prices = prices;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPriceLevel(int priceLevel) {
        this.priceLevel = priceLevel;
    }

    public void setAltPrices(PriceList altPrices) {
        this.altPrices = altPrices;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    @Override
    public boolean isPrinted() {
        return this.printed;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    @Override
    public int getItemIndex() {
        return this.itemIndex;
    }
}
