package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * A DateValue with day arithmetic in the local time zone. Like DateValue it never changes: the
 * day methods give a new value.
 */
public class DateTime extends DateValue {
    public DateTime(long time) {
        super(time);
    }

    /**
     * The same day at 00:00.
     */
    public DateTime dateOnly() {
        LocalDate day = LocalDate.ofInstant(toDate().toInstant(), ZoneId.systemDefault());
        return new DateTime(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    public DateTime addDays(int days) {
        LocalDateTime time = LocalDateTime.ofInstant(toDate().toInstant(), ZoneId.systemDefault());
        return new DateTime(time.plusDays(days).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    public DateTime subtractDays(int days) {
        return addDays(-days);
    }
}
