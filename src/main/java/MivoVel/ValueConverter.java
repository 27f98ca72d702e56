package MivoVel;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.Base64;

/**
 * Lenient value conversions: a value that does not convert gives the default.
 */
public class ValueConverter {

    public static double toDouble(Object value, double defaultValue) {
        if (value instanceof Number) return ((Number)value).doubleValue();
        if (value instanceof Boolean) return (Boolean)value ? 1 : 0;
        // A null value fails in toString and, like unparsable text, gives defaultValue.
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String asString(Object value, String defaultValue) {
        if (value == null) return defaultValue;
        // Byte arrays are decoded as UTF-8; other objects use toString.
        return value instanceof byte[] ? new String((byte[])value, StandardCharsets.UTF_8) : value.toString();
    }

    /**
     * Text of a row read as the java.sql.Types code says; text that does not read as the type
     * stays text (empty text: null).
     */
    public static Object convert(String text, int sqlType) {
        if (text == null) return null;
        try {
            switch (sqlType) {
                // Out-of-range text such as "3000000000" throws here and comes back as text.
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.valueOf(text.trim());
                case Types.BIGINT: return Long.valueOf(text.trim());
                case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return Double.valueOf(text.trim());
                case Types.DECIMAL: case Types.NUMERIC: return new BigDecimal(text.trim());
                case Types.BIT: case Types.BOOLEAN: return StringUtils.toBoolean(text, false);
                // Only the first ten characters count, so any time part is dropped; shorter text
                // fails and stays text.
                case Types.DATE: return java.sql.Date.valueOf(text.trim().substring(0, 10));
                // Text with a T is read as a full date-time and keeps its time of day; otherwise
                // it must be hh:mm:ss.
                case Types.TIME: return text.contains("T") ? new java.sql.Time(DateTimeValue.parse(text, false, true).toMillis()) : java.sql.Time.valueOf(text.trim());
                case Types.TIMESTAMP: return new java.sql.Timestamp(DateTimeValue.parse(text, false, true).toMillis());
                case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return Base64.getDecoder().decode(text.trim());
                default: return text;
            }
        } catch (RuntimeException e) {
            // Every failed parse lands here: empty text gives null, and anything else gives back
            // the unchanged text.
            return text.isEmpty() ? null : text;
        }
    }
}
