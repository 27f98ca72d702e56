package MivoVel;

/**
 * A scalar subquery inside an expression or condition, resolved against the enclosing query.
 */
public class SubqueryRef extends ExpressionNode {

    private final QueryBlock queryBlock;

    public SubqueryRef(QueryBlock queryBlock) {
        this.queryBlock = queryBlock;
    }

    public QueryBlock getQueryBlock() {
        return queryBlock;
    }

    @Override
    public String toString() {
        return "(" + queryBlock + ")";
    }
}
