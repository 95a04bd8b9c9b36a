package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;

public class ScheduleParser {

    /** Reads yyyy-MM-dd, or yyyy-MM-dd HH:mm[:ss] with a space or T before the time. */
    public static ScheduleTime parse(String text) {
        String t = text.trim().replace(' ', 'T');
        return new ScheduleTime(t.length() == 10 ? LocalDate.parse(t).atStartOfDay() : LocalDateTime.parse(t));
    }
}
