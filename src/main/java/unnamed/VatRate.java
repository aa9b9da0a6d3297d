package unnamed;

/**
 * The VAT rate an amount is booked under: a percent, such as 23, or exempt.
 */
public class VatRate {
    /**
     * Null until set. VatSummary refuses a rate that is neither exempt nor given a percent.
     */
    private Decimal percent;
    private boolean exempt;

    public Decimal getPercent() {
        return percent;
    }

    public void setPercent(Decimal percent) {
        this.percent = percent;
    }

    public boolean isExempt() {
        return exempt;
    }

    public void setExempt(boolean exempt) {
        this.exempt = exempt;
    }
}
