package MivoVel;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.regex.Pattern;

/**
 * Compares two non-null values as SQL does: as numbers when either is a number, as date-times when
 * either is a date, as booleans when either is a boolean, else as text.
 */
public class ValueComparator {

    public boolean matches(Object left, Object right, ComparisonOperator operator) {
        if (operator == ComparisonOperator.LIKE) return like(ValueConverter.asString(left, ""), ValueConverter.asString(right, ""), null);
        int c = compare(left, right);
        switch (operator) {
            case EQUAL: return c == 0;
            case NOT_EQUAL: return c != 0;
            case SMALLER: return c < 0;
            case SMALLER_EQUAL: return c <= 0;
            case BIGGER: return c > 0;
            case BIGGER_EQUAL: return c >= 0;
            default: throw new ConnectorException("SqlException", "Unsupported comparison: " + operator);
        }
    }

    /** Null sorts first. */
    public int compare(Object left, Object right) {
        if (left == null || right == null) return left == null ? (right == null ? 0 : -1) : 1;
        if (left instanceof Number || right instanceof Number) {
            try {
                return new BigDecimal(left.toString().trim()).compareTo(new BigDecimal(right.toString().trim()));
            } catch (NumberFormatException e) {
                // not both numbers: compared as text
            }
        } else if (left instanceof java.util.Date || right instanceof java.util.Date) {
            Object l = date(left), r = date(right);
            if (l instanceof java.util.Date && r instanceof java.util.Date) return ((java.util.Date)l).compareTo((java.util.Date)r);
        } else if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(StringUtils.toBoolean(left.toString(), false), StringUtils.toBoolean(right.toString(), false));
        }
        return ValueConverter.asString(left, "").compareTo(ValueConverter.asString(right, ""));
    }

    private static Object date(Object value) {
        return value instanceof java.util.Date ? value : ValueConverter.convert(value.toString(), Types.TIMESTAMP);
    }

    /** LIKE: % any text, _ one character, the escape character (or null) makes the next one plain. */
    public boolean like(String value, String pattern, String escape) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (escape != null && escape.indexOf(c) == 0 && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
    }
}
