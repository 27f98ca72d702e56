package MivoVel;

/**
 * Base of the SQL parse-tree expressions. Nodes keep identity equals/hashCode: callers use
 * hashCode() to tell a rebuilt node from the original. toString() gives SQL that Query.parse reads.
 */
public abstract class ExpressionNode implements ResolveRequest {

    String alias;

    public String getName() {
        return toString();
    }

    public String getAlias() {
        return alias != null ? alias : getName();
    }

    public boolean hasAlias() {
        return alias != null;
    }

    public TableRef getTable() {
        return null;
    }

    public TypedValue getValue() {
        return null;
    }

    /** Puts an operand of an operator in parentheses unless it binds tighter anyway. */
    static String wrap(ExpressionNode node) {
        return node instanceof OperatorExpression && !(node instanceof ComparisonExpression) ? "(" + node + ")" : String.valueOf(node);
    }

    static String quote(String name) {
        return name == null ? "" : name.matches("[A-Za-z_][A-Za-z0-9_$]*") ? name : "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
