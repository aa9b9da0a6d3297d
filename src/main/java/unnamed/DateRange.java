package unnamed;

import pl.com.insoft.pos72db.DateRangeKind;

/**
 * The dates a document search covers: from and to for Beetwen, from for FromDate, the number of
 * days back for LastDay. An open-ended range has no cap before tomorrow.
 */
public class DateRange {
    private final DateRangeKind kind;
    /**
     * Kept without a copy, so DateTime.addDays on the same object also moves this range.
     */
    private final DateTime from;
    private final DateTime to;
    private final int days;
    private final boolean openEnded;

    /**
     * Nothing here checks that the fields match the kind. Fields the kind does not use are stored
     * all the same.
     */
    public DateRange(DateRangeKind kind, DateTime from, DateTime to, int days, boolean openEnded) {
        this.kind = kind;
        this.from = from;
        this.to = to;
        this.days = days;
        this.openEnded = openEnded;
    }

    public DateRangeKind getKind() {
        return kind;
    }

    public DateTime getFrom() {
        return from;
    }

    public DateTime getTo() {
        return to;
    }

    public int getDays() {
        return days;
    }

    public boolean isOpenEnded() {
        return openEnded;
    }
}
