/*
 * Checked exception that carries a message and the cause it wraps.
 */
package unnamed;

public class StorageException extends Exception {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
