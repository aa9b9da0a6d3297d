/*
 * The checked error that document lookups throw, also wrapping runtime failures of queries.
 */
package unnamed;

public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
