package unnamed;

/**
 * A fiscal report to store as a new document; data is the report row.
 */
public class FiscalReportInsert extends ProcessingResult {
    /**
     * The report Struct is kept as data as it is.
     */
    public FiscalReportInsert(Struct report) {
        super(report);
    }
}
