/*
 * Checked exception VatSummary throws for a rate that is not exempt and has no percent.
 */
package unnamed;

public class VatSummaryException extends Exception {
    public VatSummaryException(String message) {
        super(message);
    }
}
