package unnamed;

public class VatSummaries {
    /**
     * Sale prices are gross by default, so a single amount added here is gross.
     */
    public static VatSummary createSalesSummary() {
        return new VatSummary(true);
    }

    /**
     * Purchase prices are net by default, so a single amount added here is net.
     */
    public static VatSummary createPurchaseSummary() {
        return new VatSummary(false);
    }

    /**
     * A new rate is neither exempt nor given a percent, so one of them must be set before use.
     */
    public static VatRate newRate() {
        return new VatRate();
    }
}
