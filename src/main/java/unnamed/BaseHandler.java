package unnamed;

/**
 * The base of the handlers that hold a part of a receipt.
 */
public abstract class BaseHandler {
}
