package MivoVel;

/**
 * A comparison predicate: =, <>, <, <=, >, >=, LIKE, IS [NOT], [NOT] IN (list). extra is the
 * ESCAPE character of a LIKE, or null; flags are kept as given.
 */
public class ComparisonExpression extends OperatorExpression {

    private final int flags;
    private final ExpressionNode extra;

    public ComparisonExpression(ExpressionNode left, ComparisonOperator operator, int flags, ExpressionNode right, ExpressionNode extra) {
        super(operator, right, left);
        this.flags = flags;
        this.extra = extra;
    }

    @Override
    public ComparisonOperator getOperator() {
        return (ComparisonOperator)super.getOperator();
    }

    public int getFlags() {
        return flags;
    }

    public ExpressionNode getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return super.toString() + (extra != null ? " ESCAPE " + extra : "");
    }
}
