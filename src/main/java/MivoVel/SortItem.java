/*
 * Holds one immutable ORDER BY item and renders it as text.
 */
package MivoVel;

/**
 * An ORDER BY item. direction is ASC, DESC or null; nullOrder NULLS FIRST, NULLS LAST or null.
 */
public class SortItem {

    private final ExpressionNode expression;
    private final String direction;
    private final String nullOrder;
    private final String options;

    public SortItem(ExpressionNode expression, String direction, String nullOrder, String options) {
        this.expression = expression;
        this.direction = direction;
        this.nullOrder = nullOrder;
        this.options = options;
    }

    public ExpressionNode getExpression() {
        return expression;
    }

    public String getDirection() {
        return direction;
    }

    public String getNullOrder() {
        return nullOrder;
    }

    public String getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // options is not rendered. An item with direction DESC and nullOrder NULLS LAST prints as
        // the expression followed by DESC NULLS LAST.
        return expression + (direction != null ? " " + direction : "") + (nullOrder != null ? " " + nullOrder : "");
    }
}
