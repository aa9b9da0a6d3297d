/*
 * Checked exception that carries a message and the cause it wraps.
 */
package unnamed;

public class ReportException extends Exception {
    public ReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
