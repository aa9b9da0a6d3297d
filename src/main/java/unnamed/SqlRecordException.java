/*
 * Checked exception that has no message or cause of its own.
 */
package unnamed;

public class SqlRecordException extends Exception {
}
