package unnamed;

public class ExchangeException extends Exception {
}
