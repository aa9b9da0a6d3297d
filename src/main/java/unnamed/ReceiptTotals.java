/*
 * Reads a map of rates from the document's receipt or refund exchange section and applies the rate
 * stored under the current index to amounts, rounding to 2 places.
 */
package unnamed;

import java.util.HashMap;

public class ReceiptTotals {
    private HashMap rates;
    private int index = -1;

    public ReceiptTotals(DataRecord document, boolean isSale) {
        if (isSale) {
            this.rates = ExchangeSettings.readValues(document, ExchangeSection.DataExchange_Receipt);
        } else {
            this.rates = ExchangeSettings.readValues(document, ExchangeSection.DataExchange_Refund);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Decimal computeValue(VatRate context, Decimal amount, Decimal altAmount) {
        // Until setIndex is called, lookups use key -1. When no rate exists for the index,
        // computeValue returns altAmount and the other two methods return zero.
        Decimal rateVal = (Decimal)this.rates.get(this.index);
        if (rateVal != null) {
            return rateVal.multiply(amount).round(2);
        }
        return Decimals.valueOf(altAmount);
    }

    public Decimal computeDiscounted(Decimal baseAmount, Decimal amount) {
        Decimal rateVal = (Decimal)this.rates.get(this.index);
        if (rateVal != null) {
            // Example: rate 0.5, base 3.30 and amount 5.00 give 5.00 − 1.65 = 3.35.
            return amount.subtract(rateVal.multiply(baseAmount).round(2));
        }
        return Decimals.ZERO;
    }

    public Decimal computeBase(Decimal amount) {
        Decimal rateVal = (Decimal)this.rates.get(this.index);
        if (rateVal != null) {
            return rateVal.multiply(amount).round(2);
        }
        return Decimals.ZERO;
    }
}
