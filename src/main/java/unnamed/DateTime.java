package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * A DateValue with day arithmetic in the local time zone. dateOnly gives a new value; addDays and
 * subtractDays change this one in place and return it.
 */
public class DateTime extends DateValue {
    public DateTime(long time) {
        super(time);
    }

    /**
     * The same day at 00:00.
     */
    public DateTime dateOnly() {
        // The day is taken in the system zone, so the same instant can fall on another day under
        // another zone.
        LocalDate day = LocalDate.ofInstant(toDate().toInstant(), ZoneId.systemDefault());
        return new DateTime(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /**
     * Changes this instance, so every holder of it sees the new time.
     */
    public DateTime addDays(int days) {
        LocalDateTime local = LocalDateTime.ofInstant(toDate().toInstant(), ZoneId.systemDefault());
        // Adds calendar days in local time, so across a DST change one day can be 23 or 25 hours.
        time = local.plusDays(days).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return this;
    }

    public DateTime subtractDays(int days) {
        return addDays(-days);
    }
}
