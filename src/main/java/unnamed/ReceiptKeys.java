package unnamed;

public class ReceiptKeys {
    /**
     * The kind-16 text that keys a stored document to the register's document: type code;register;
     * system number;time in epoch millis;store.
     */
    public static String build(PosDocumentKind kind, int registerNo, int systemNo, int storeNo, PosDate time) {
        // The store comes last although it is an earlier parameter. Register 3, system number 120
        // and store 5 give a text ending in ;3;120;millis;5.
        return PosDocumentFinder.docTypeCode(kind) + ";" + registerNo + ";" + systemNo + ";" + time.toDate().getTime() + ";" + storeNo;
    }
}
