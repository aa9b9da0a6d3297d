package unnamed;

/**
 * What processing a POS record comes to; the subclass tells what is to be done with data.
 */
public class ProcessingResult {
    /**
     * Set once, by the subclass constructor.
     */
    final Struct data;

    protected ProcessingResult(Struct data) {
        this.data = data;
    }
}
