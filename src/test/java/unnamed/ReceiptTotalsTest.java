/*
 * Checks ReceiptTotals, which converts amounts with the Rate stored for the current Index. A sale
 * reads the rate from the document's receipt section, and otherwise it comes from the refund
 * section. Results come back at two places, and an index or document without a rate gives zero or
 * the given fallback.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class ReceiptTotalsTest {

    private static Decimal dec(String value) {
        return new Decimal(new BigDecimal(value));
    }

    /** A document with rate 1.5 at index 1 of the receipt section and 4 at index 1 of the refund. */
    private static DataRecord document() {
        DataRecord document = new DataRecord();
        document.put(ExchangeSection.DataExchange_Receipt.name(), section(1, "1.5"));
        document.put(ExchangeSection.DataExchange_Refund.name(), section(1, "4"));
        return document;
    }

    /**
     * Wraps one Index/Rate entry in a STRUCT list, the shape each section holds.
     */
    private static DataList section(int index, String rate) {
        DataRecord entry = new DataRecord();
        entry.put("Index", index);
        entry.put("Rate", dec(rate));
        DataList list = new DataList(DataListType.STRUCT);
        list.add(entry);
        return list;
    }

    @Test
    void saleConvertsByTheReceiptRateOfTheIndex() {
        ReceiptTotals totals = new ReceiptTotals(document(), true);
        totals.setIndex(1);
        // 10.333 × 1.5 = 15.4995, rounded to 15.50; the fallback 99 is ignored while a rate
        // exists.
        assertEquals(dec("15.50"), totals.computeValue(new VatRate(), dec("10.333"), dec("99")));
        assertEquals(dec("5.00"), totals.computeDiscounted(dec("10"), dec("20")));
        assertEquals(dec("15.50"), totals.computeBase(dec("10.333")));
    }

    @Test
    void refundUsesTheRefundSectionAndAnIndexWithoutRateFallsBack() {
        ReceiptTotals totals = new ReceiptTotals(document(), false);
        totals.setIndex(1);
        // The refund rate 4 applies: 10 × 4 = 40.00.
        assertEquals(dec("40.00"), totals.computeBase(dec("10")));
        totals.setIndex(2);
        // Index 2 has no rate, so computeValue returns its fallback, 99.
        assertEquals(dec("99"), totals.computeValue(new VatRate(), dec("10"), dec("99")));
        // Without a rate, the other two give zero.
        assertEquals(Decimals.ZERO, totals.computeDiscounted(dec("10"), dec("20")));
        assertEquals(Decimals.ZERO, totals.computeBase(dec("10")));
        ReceiptTotals noSection = new ReceiptTotals(new DataRecord(), true);
        // No sections at all: zero, even with a null fallback.
        assertEquals(Decimals.ZERO, noSection.computeValue(new VatRate(), dec("10"), null));
    }
}
