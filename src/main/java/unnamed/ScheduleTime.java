package unnamed;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

/** A local date and time of an order's schedule, to the second. */
public class ScheduleTime {

    private final long localSeconds;

    ScheduleTime(LocalDateTime value) {
        this.localSeconds = value.toEpochSecond(ZoneOffset.UTC);
    }

    LocalDateTime value() {
        return LocalDateTime.ofEpochSecond(localSeconds, 0, ZoneOffset.UTC);
    }

    /** The same day at midnight. */
    public ScheduleTime getDate() {
        return new ScheduleTime(value().toLocalDate().atStartOfDay());
    }

    LocalDate toLocalDate() {
        return value().toLocalDate();
    }

    /** This day at the given number of seconds after midnight. */
    public ScheduleTime withTime(int secondsOfDay) {
        return new ScheduleTime(value().toLocalDate().atStartOfDay().plusSeconds(secondsOfDay));
    }

    public ScheduleTime addMinutes(int minutes) {
        return new ScheduleTime(value().plusMinutes(minutes));
    }

    public int hours() {
        return value().getHour();
    }

    public int minutes() {
        return value().getMinute();
    }

    public int seconds() {
        return value().getSecond();
    }

    @Override
    public String toString() {
        return value().toString();
    }
}
