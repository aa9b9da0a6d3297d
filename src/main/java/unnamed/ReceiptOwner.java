package unnamed;

/**
 * What owns a text of a receipt.
 */
public interface ReceiptOwner {
}
