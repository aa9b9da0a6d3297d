package unnamed;

/**
 * The header of a document that DocumentState holds.
 */
public class HeaderData {
}
