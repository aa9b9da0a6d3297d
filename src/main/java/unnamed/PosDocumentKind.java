/*
 * Kinds of register document; PosDocumentFinder.docTypeCode turns one into the type code that
 * leads a receipt key built by ReceiptKeys.build. Reordering the constants changes their ordinal()
 * values.
 */
package unnamed;

public enum PosDocumentKind {
    Receipt,
    CashierClearingUser,
    CashierClearingSystem,
    CashierClearing,
    CashierClearingOdbiory,
    CashierClearingWplaty,
    CashierClearingWyplaty,
    CashierClearingBank,
    CashierClearingZwroty,
    FiscalReport,
    Formula,
    ReceiptBill,
    MiniMarketDoc,
    PartClearingOdbiorCzesciowy,
    PartClearingZasilenieKasy,
    StanStacji,
    RcpEvent,
    CashierClearingMojeRachunki,
    CashierClearingCashBack,
    CashierClearingBonCard,
    CashierClearingSvs,
    CashierClearingPaySafe,
    CashierClearingGiftCard,
    CashierClearingWplatyZaFakture,
    CashierClearingBillEnergy
}
