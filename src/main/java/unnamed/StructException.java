/*
 * Checked exception thrown when a row value can't be read as the type asked for.
 */
package unnamed;

public class StructException extends Exception {
    public StructException(String message) {
        super(message);
    }

    public StructException(String message, Throwable cause) {
        super(message, cause);
    }
}
