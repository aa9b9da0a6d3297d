/*
 * Checked exception that carries a message and the cause it wraps.
 */
package unnamed;

public class ServiceException extends Exception {
    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
