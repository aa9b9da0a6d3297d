package unnamed;

/**
 * A DataList of records, such as the items of a POS document.
 */
public class DataRecordList extends DataList {
    /**
     * The element type goes to DataList unchanged.
     */
    public DataRecordList(Enum<?> elementType) {
        super(elementType);
    }
}
