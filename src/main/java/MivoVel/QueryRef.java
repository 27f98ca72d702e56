package MivoVel;

/**
 * A scalar subquery in a select list, resolved against the outermost query.
 */
public class QueryRef extends ExpressionNode {

    private final QueryBlock queryBlock;

    public QueryRef(QueryBlock queryBlock) {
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
