package unnamed;

/**
 * The net and gross totals of amounts booked under VAT rates. A single amount is taken as gross
 * in a sales summary and as net in a purchase summary; the other values are worked out from the
 * rate's percent, with no tax on an exempt rate.
 */
public class VatSummary {
    private static final Decimal HUNDRED = Decimals.valueOf(100);
    private final boolean grossAmounts;
    private Decimal netTotal = Decimals.ZERO;
    private Decimal grossTotal = Decimals.ZERO;

    VatSummary(boolean grossAmounts) {
        this.grossAmounts = grossAmounts;
    }

    /**
     * Adds the amounts as given; the tax is the difference of the two totals.
     */
    public void addAmounts(VatRate rate, Decimal net, Decimal tax, Decimal gross) throws VatSummaryException {
        checkRate(rate);
        netTotal = netTotal.add(net);
        grossTotal = grossTotal.add(gross);
    }

    public void addAmount(VatRate rate, Decimal amount) throws VatSummaryException {
        checkRate(rate);
        if (rate.isExempt()) {
            addAmounts(rate, amount, Decimals.ZERO, amount);
        } else if (grossAmounts) {
            // Gross 12.30 at 23: 1230 / 123 = 10.00 net and 2.30 tax. Only the net is rounded to 2
            // places and the tax takes the remainder, so net plus tax equals the gross exactly.
            Decimal net = amount.multiply(HUNDRED).divide(HUNDRED.add(rate.getPercent()), 2);
            addAmounts(rate, net, amount.subtract(net), amount);
        } else {
            // Net 10 at 23: tax 230 / 100 = 2.30, gross 12.30; only the tax is rounded.
            Decimal tax = amount.multiply(rate.getPercent()).divide(HUNDRED, 2);
            addAmounts(rate, amount, tax, amount.add(tax));
        }
    }

    public Decimal getNetTotal() {
        return netTotal;
    }

    public Decimal getGrossTotal() {
        return grossTotal;
    }

    private static void checkRate(VatRate rate) throws VatSummaryException {
        // An exempt rate needs no percent.
        if (!rate.isExempt() && rate.getPercent() == null) {
            throw new VatSummaryException("Stawka VAT bez procentu");
        }
    }
}
