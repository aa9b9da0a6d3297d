package unnamed;

/**
 * A fiscal report that updates a stored document; data holds the report, the document id and its
 * first fiscal link.
 */
public class FiscalReportUpdate extends ProcessingResult {
    /**
     * One Struct carries the report, the document id and the link together.
     */
    public FiscalReportUpdate(Struct data) {
        super(data);
    }
}
