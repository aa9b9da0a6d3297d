package unnamed;

/**
 * What a document being worked on tells of itself.
 */
public interface DocumentInfo {
    /**
     * Read-only: nothing in this interface changes the document.
     */
    int getSequence();

    DataRecord getDocument();

    HeaderData getHeader();

    String getNumber();

    PriceList getPrices();

    int getPriceLevel();

    PriceList getAltPrices();

    boolean isFiscal();

    boolean isEnabled();

    boolean isVisible();

    boolean isCancelled();

    boolean isPrinted();

    int getItemIndex();
}
