package MivoVel;

import java.text.SimpleDateFormat;

/**
 * Patterns for writing date, timestamp and time parameter values as text.
 */
public class DateFormatSpec {

    private final String dateFormat;
    private final String dateTimeFormat;
    private final String timeFormat;

    /** dateTimeFormat is the date part of a timestamp, followed by timeFormat. */
    public DateFormatSpec(String dateFormat, String dateTimeFormat, String timeFormat) {
        this.dateFormat = dateFormat;
        this.dateTimeFormat = dateTimeFormat;
        this.timeFormat = timeFormat;
    }

    /** Formats a java.util.Date by its kind (java.sql.Date, Time or a timestamp). */
    String format(java.util.Date value) {
        String pattern = value instanceof java.sql.Date ? dateFormat
                : value instanceof java.sql.Time ? timeFormat : dateTimeFormat + " " + timeFormat;
        return new SimpleDateFormat(pattern).format(value);
    }
}
