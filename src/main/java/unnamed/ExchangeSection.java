package unnamed;

/**
 * The section of a POS document that holds exchange rates: that of the receipt or of the refund.
 */
public enum ExchangeSection {
    /**
     * The constant names are the keys ExchangeSettings.readValues looks up, so renaming one
     * changes what is read.
     */
    DataExchange_Receipt,
    DataExchange_Refund
}
