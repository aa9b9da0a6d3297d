/*
 * Pairs each of three enum constants with a fixed integer code, 0, 1 or 2, that getCode returns.
 */
package unnamed;

public enum AmountHidingMode {
    Nie(0), BezKwotDokTowarowKontrahentow(1), BezKwotDokTowarow(2);

    private int code;

    private AmountHidingMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
