/*
 * Holds a local date-time plus an optional offset and builds it from ISO-like text, a custom
 * pattern or Java date objects. Wherever an instant is needed (conversion, toMillis, format), a
 * value without an offset is read in the system zone. Offset changes go through an Instant.
 * addDays and addHours change the value in place, so copy a shared value before shifting it.
 */
package MivoVel;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date-time with an optional UTC offset (none: local time). Patterns are Java ones with the
 * .NET forms fff (milliseconds) and zzz (offset as +09:00) understood too.
 */
public class DateTimeValue {

    /**
     * Groups: 1–3 are the date, 4–5 the hour and minute (always together), 6 the seconds, 7 a
     * fraction of up to nine digits, and 8 Z or ±hh[:]mm.
     */
    private static final Pattern TEXT = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    private LocalDateTime time;
    private ZoneOffset offset;

    private DateTimeValue(LocalDateTime time, ZoneOffset offset) {
        this.time = time;
        this.offset = offset;
    }

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
        this(LocalDateTime.of(year, month, day, hour, minute, second), null);
    }

    public DateTimeValue(int year, int month, int day) {
        this(year, month, day, 0, 0, 0);
    }

    /** Reads text as parse(text, false, true) does. */
    public static DateTimeValue parse(String text) throws ScriptException {
        return parse(text, false, true);
    }

    /**
     * Reads yyyy-MM-dd[(T| )HH:mm[:ss[.fff]]][Z|+hh:mm]; a date alone only when lenient. toGmt
     * converts the value to UTC (local time taken in the system zone).
     */
    public static DateTimeValue parse(String text, boolean toGmt, boolean lenient) throws ScriptException {
        Matcher m = TEXT.matcher(text == null ? "" : text.trim());
        // In strict mode, text without a time part is rejected, so "2024-03-05" fails when lenient
        // is false.
        if (!m.matches() || !lenient && m.group(4) == null) throw new ScriptException("DateTime", "Invalid date value: " + text);
        // The fraction is right-padded to nine digits to give nanoseconds: ".5" becomes 500000000
        // and ".123" becomes 123000000.
        LocalDateTime time = LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)), m.group(7) == null ? 0 : Integer.parseInt((m.group(7) + "00000000").substring(0, 9)));
        // A compact offset such as "+0900" (five characters) gets a colon, giving "+09:00"; "Z"
        // and "+09:00" pass unchanged.
        DateTimeValue value = new DateTimeValue(time, m.group(8) == null ? null : ZoneOffset.of(m.group(8).length() == 5 ? m.group(8).substring(0, 3) + ":" + m.group(8).substring(3) : m.group(8)));
        return toGmt ? value.toUtc() : value;
    }

    public static DateTimeValue parseValue(String text, boolean toGmt, boolean lenient) throws ScriptException {
        return parse(text, toGmt, lenient);
    }

    /** Reads text in the given pattern. */
    public static DateTimeValue parse(String text, String pattern) throws ScriptException {
        try {
            TemporalAccessor t = DateTimeFormatter.ofPattern(javaPattern(pattern)).parse(text);
            // If the pattern has no hour, the time is midnight; an offset is kept only when the
            // pattern parses one.
            LocalTime clock = t.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT;
            return new DateTimeValue(LocalDateTime.of(LocalDate.from(t), clock), t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t) : null);
        } catch (RuntimeException e) {
            throw new ScriptException("DateTime", "Invalid date value: " + text);
        }
    }

    /** A date-time from a java.util.Date, java.time value or text. */
    public static DateTimeValue fromValue(Object value) throws ScriptException {
        // The java.sql types come before java.util.Date because they extend it; their local fields
        // are used directly.
        if (value instanceof java.sql.Date) return new DateTimeValue(((java.sql.Date)value).toLocalDate().atStartOfDay(), null);
        if (value instanceof java.sql.Timestamp) return new DateTimeValue(((java.sql.Timestamp)value).toLocalDateTime(), null);
        if (value instanceof java.util.Date) return new DateTimeValue(LocalDateTime.ofInstant(Instant.ofEpochMilli(((java.util.Date)value).getTime()), ZoneId.systemDefault()), null);
        if (value instanceof LocalDate) return new DateTimeValue(((LocalDate)value).atStartOfDay(), null);
        if (value instanceof LocalDateTime) return new DateTimeValue((LocalDateTime)value, null);
        if (value instanceof OffsetDateTime) return new DateTimeValue(((OffsetDateTime)value).toLocalDateTime(), ((OffsetDateTime)value).getOffset());
        // Other objects are parsed from their text, so null becomes "null" and fails with a
        // ScriptException.
        return parse(String.valueOf(value), false, true);
    }

    /** The same instant as seen at offset (+hh:mm or a zone id). */
    public static DateTimeValue inTimeZone(DateTimeValue value, String offset) {
        ZoneId zone = ZoneId.of(offset);
        Instant instant = value.instant();
        // The offset stored is the one in effect at that instant, so a region id follows
        // daylight-saving rules.
        return new DateTimeValue(LocalDateTime.ofInstant(instant, zone), zone.getRules().getOffset(instant));
    }

    public DateTimeValue toUtc() {
        // For example, 2024-01-01 09:00 +09:00 becomes 2024-01-01 00:00 Z.
        return new DateTimeValue(LocalDateTime.ofInstant(instant(), ZoneOffset.UTC), ZoneOffset.UTC);
    }

    public DateTimeValue copy() {
        return new DateTimeValue(time, offset);
    }

    public void addDays(int days) {
        // Only the local fields move; the offset stays as it was.
        time = time.plusDays(days);
    }

    public void addHours(int hours) {
        time = time.plusHours(hours);
    }

    public int getYear() {
        return time.getYear();
    }

    public int getMonth() {
        return time.getMonthValue();
    }

    public int getDay() {
        return time.getDayOfMonth();
    }

    /** The fraction of the second in microseconds. */
    public int getFraction() {
        // Sub-microsecond digits are dropped: 123456789 ns gives 123456.
        return time.getNano() / 1000;
    }

    /** yyyy-MM-dd. */
    public String toDateString() {
        return time.toLocalDate().toString();
    }

    /** yyyy-MM-dd HH:mm:ss. */
    public String toDateTimeString() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    public int getHour() {
        return time.getHour();
    }

    public int getMinute() {
        return time.getMinute();
    }

    public int getSecond() {
        return time.getSecond();
    }

    /** Milliseconds since 1970-01-01 UTC. */
    public long toMillis() {
        return instant().toEpochMilli();
    }

    /** Formats with the pattern; a value without offset is taken in the system zone. */
    public String format(String pattern) {
        // A value without an offset uses the system zone's offset at that local time.
        ZoneOffset zone = offset != null ? offset : ZoneId.systemDefault().getRules().getOffset(time);
        return DateTimeFormatter.ofPattern(javaPattern(pattern)).format(time.atOffset(zone));
    }

    private Instant instant() {
        return offset != null ? time.toInstant(offset) : time.atZone(ZoneId.systemDefault()).toInstant();
    }

    /** fff becomes SSS, zzz xxx and a bare Z XXX; quoted text is kept. */
    private static String javaPattern(String pattern) {
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // The quote toggles before the checks, so the quote itself is copied and letters
            // inside quotes stay literal.
            if (c == '\'') quoted = !quoted;
            if (!quoted && pattern.startsWith("fff", i)) {
                sb.append("SSS");
                // Together with the loop's increment, this skips all three letters: "ss.fff zzz"
                // becomes "ss.SSS xxx".
                i += 2;
            } else if (!quoted && pattern.startsWith("zzz", i)) {
                sb.append("xxx");
                i += 2;
            } else {
                // XXX prints "Z" for UTC, whereas the xxx used for zzz prints "+00:00".
                sb.append(!quoted && c == 'Z' ? "XXX" : String.valueOf(c));
            }
        }
        return sb.toString();
    }
}
