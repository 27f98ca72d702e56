/*
 * Builds a typed literal from parsed text or from a parameter object. The text constructor derives
 * the java.sql.Types code from the kind, while the parameter constructor keeps the given code and
 * infers the kind. evaluate and boolean parameters share one truth rule.
 */
package MivoVel;

import java.sql.Types;
import java.util.Locale;

/**
 * A typed literal value: its kind, java.sql.Types code, SQL text and the raw object it came from.
 */
public class TypedValue {

    private static final String DATE = "\\d{4}-\\d{1,2}-\\d{1,2}";

    private final DataTypeKind kind;
    private final int dataType;
    private final String text;
    private final Object raw;

    public TypedValue(DataTypeKind kind, String text) {
        // Null text always becomes NULL whatever kind is passed, so the switch never calls matches
        // on null.
        this.kind = text == null ? DataTypeKind.NULL : kind;
        this.text = text;
        this.raw = text;
        switch (this.kind) {
            case NULL: dataType = Types.NULL; break;
            case BOOLEAN: dataType = Types.BOOLEAN; break;
            // Whole numbers under ten characters are INTEGER, longer ones BIGINT, anything else
            // DOUBLE: "123456789" is INTEGER, "-123456789" (ten characters) is BIGINT, "1.5" is
            // DOUBLE.
            case NUMBER: dataType = text.matches("-?\\d+") ? (text.length() < 10 ? Types.INTEGER : Types.BIGINT) : Types.DOUBLE; break;
            default: dataType = Types.VARCHAR;
        }
    }

    /** A parameter value of the given java.sql.Types code; dates are written with spec. */
    public TypedValue(int sqlType, Object value, DateFormatSpec spec) {
        this.raw = value;
        this.dataType = value == null ? Types.NULL : sqlType;
        if (value == null) {
            kind = DataTypeKind.NULL;
        } else if (value instanceof Boolean || sqlType == Types.BOOLEAN || sqlType == Types.BIT) {
            kind = DataTypeKind.BOOLEAN;
        } else if (value instanceof Number || ",-6,-5,2,3,4,5,6,7,8,".contains("," + sqlType + ",")) {
            kind = DataTypeKind.NUMBER;
        } else {
            kind = DataTypeKind.STRING;
        }
        if (value instanceof java.util.Date && spec != null) {
            text = spec.format((java.util.Date)value);
        } else if (kind == DataTypeKind.BOOLEAN) {
            // Boolean text is normalised to "true" or "false", and unrecognised text becomes
            // "false"; "yes" and "2" both give "true".
            text = String.valueOf(truth(value.toString(), false));
        } else {
            text = value == null ? null : value.toString();
        }
    }

    public DataTypeKind getType() {
        return kind;
    }

    public DataTypeKind getKind() {
        return kind;
    }

    /** The java.sql.Types code. */
    public int getDataType() {
        return dataType;
    }

    public String asString(String defaultValue, Locale locale) {
        return text == null ? defaultValue : text;
    }

    public Object getRawValue() {
        return raw;
    }

    /** The date pattern a string value matches, or null. */
    public String getFormat() {
        if (kind != DataTypeKind.STRING || !(raw instanceof String)) return null;
        if (text.matches(DATE)) return "yyyy-MM-dd";
        // A date, then a space or T, hours and minutes, optional seconds and fraction, and an
        // optional zone; every such shape returns the same single pattern.
        return text.matches(DATE + "[ T]\\d{1,2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[+-]\\d{2}:?\\d{2})?") ? "yyyy-MM-dd HH:mm:ss" : null;
    }

    /** The value as a boolean, or defaultValue for NULL and text that is no boolean. */
    public boolean evaluate(boolean defaultValue) {
        return kind == DataTypeKind.NULL ? defaultValue : truth(text, defaultValue);
    }

    private static boolean truth(String text, boolean defaultValue) {
        String t = text.trim().toLowerCase();
        // Words are checked first, then any number other than zero is true: "0.0" is false, and
        // "abc" gives defaultValue.
        if (t.equals("true") || t.equals("t") || t.equals("yes") || t.equals("y")) return true;
        if (t.equals("false") || t.equals("f") || t.equals("no") || t.equals("n")) return false;
        try {
            return Double.parseDouble(t) != 0;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
