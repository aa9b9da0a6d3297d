package unnamed;

/**
 * The time of a POS document.
 */
public class PosDate extends DateValue {
    /**
     * time is in epoch milliseconds, which ReceiptKeys writes back through toDate().getTime().
     */
    public PosDate(long time) {
        super(time);
    }
}
