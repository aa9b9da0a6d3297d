package unnamed;

/**
 * A value that a record or a list can hold: a record or a list.
 */
public interface JsonValue {
}
