package MivoVel;

/**
 * A literal, or a parameter marker (? or @name / :name) whose value is set when it is bound.
 */
public class LiteralExpression extends ExpressionNode {

    private TypedValue value;
    private String paramName;
    private boolean bound;
    private boolean pending;
    int index;

    public LiteralExpression(TypedValue value) {
        this.value = value;
    }

    /** A parameter marker; name is null for ?. */
    static LiteralExpression marker(String name) {
        LiteralExpression marker = new LiteralExpression(new TypedValue(DataTypeKind.NULL, null));
        marker.paramName = name;
        marker.bound = true;
        marker.pending = true;
        return marker;
    }

    @Override
    public TypedValue getValue() {
        return value;
    }

    public void setValue(TypedValue value) {
        this.value = value;
        this.pending = false;
    }

    /** The java.sql.Types code of the value. */
    public int getValueType() {
        return value.getDataType();
    }

    public TypedValue getTruthValue() {
        return value;
    }

    /** The date pattern a string literal was recognised with, or null. */
    public String getFormat() {
        return value.getFormat();
    }

    public Object getRawValue() {
        return value.getRawValue();
    }

    /** True for a parameter marker. */
    public boolean isBound() {
        return bound;
    }

    public String getParamName() {
        return paramName;
    }

    @Override
    public String toString() {
        if (pending) return paramName == null ? "?" : paramName;
        switch (value.getType()) {
            case NULL: return "NULL";
            case STRING: return "'" + value.asString("", null).replace("'", "''") + "'";
            case BOOLEAN: return value.evaluate(false) ? "TRUE" : "FALSE";
            default: return value.asString("", null);
        }
    }
}
