package MivoVel;

/**
 * A condition over a subquery: operand [NOT] IN (query), operand op ANY|ALL (query), [NOT] EXISTS
 * (query). modifier is IN, ANY, ALL or EXISTS; extra is what stands before it (NOT, or the
 * comparison operator), or "".
 */
public class SubqueryExpression extends Criteria {

    private final ExpressionNode operand;
    private final QueryBlock query;
    private final String modifier;
    private final String extra;

    public SubqueryExpression(ExpressionNode operand, QueryBlock query, String modifier, String extra) {
        this.operand = operand;
        this.query = query;
        this.modifier = modifier;
        this.extra = extra;
    }

    public ExpressionNode getOperand() {
        return operand;
    }

    public QueryBlock getQuery() {
        return query;
    }

    public String getModifier() {
        return modifier;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return (operand != null ? wrap(operand) + " " : "") + (extra.isEmpty() ? "" : extra + " ") + modifier + " (" + query + ")";
    }
}
