/*
 * Holds a mutable text, null until set, beside the ReceiptOwner fixed at construction.
 */
package unnamed;

class OwnedText extends BaseHandler {
    String text = null;
    final ReceiptOwner owner;

    OwnedText(ReceiptOwner owner) {
        this.owner = owner;
    }

    public void setText(String text) {
        this.text = text;
    }
}
