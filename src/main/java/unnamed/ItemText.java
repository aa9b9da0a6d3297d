package unnamed;

/**
 * A text of a document item under its kind.
 */
public class ItemText extends DocumentText {
}
