/*
 * Holds what a receipt lookup found: the stored document's id, its version date, and the last item
 * order and item id recorded for it. Each field stays null until its setter runs, so a new
 * instance means no stored receipt.
 */
package unnamed;

/**
 * The stored receipt that incoming POS data belongs to; empty when there is none.
 */
public class ReceiptLookup {
    private Integer documentId;
    private DateValue version;
    private Integer lastOrder;
    private Integer lastItemId;

    public Integer getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public DateValue getVersion() {
        return version;
    }

    public void setVersion(DateValue version) {
        this.version = version;
    }

    public Integer getLastOrder() {
        return lastOrder;
    }

    public void setLastOrder(int lastOrder) {
        this.lastOrder = lastOrder;
    }

    public Integer getLastItemId() {
        return lastItemId;
    }

    public void setLastItemId(int lastItemId) {
        this.lastItemId = lastItemId;
    }
}
