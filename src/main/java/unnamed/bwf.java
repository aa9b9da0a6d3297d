package unnamed;

public class bwf {
    /**
     * The same record as one that can be changed: a view sharing its values.
     */
    public static bve c(bwo record) {
        return new bve(record);
    }
}
