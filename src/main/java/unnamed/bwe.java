package unnamed;

public class bwe extends Exception {
}
