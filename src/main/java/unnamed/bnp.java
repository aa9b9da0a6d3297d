package unnamed;

public class bnp extends Exception {
}
