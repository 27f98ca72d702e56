/*
 * Holds a fixed array of list items and renders them back as parenthesised text.
 */
package MivoVel;

/**
 * A parenthesised value list, the right side of IN.
 */
public class ListExpression extends ExpressionNode {

    private final ExpressionNode[] items;

    public ListExpression(ExpressionNode[] items) {
        this.items = items;
    }

    public ExpressionNode[] getItems() {
        return items;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        // The separator goes before every item but the first: items a and b give "(a, b)", and an
        // empty array gives "()".
        for (int i = 0; i < items.length; i++) sb.append(i > 0 ? ", " : "").append(items[i]);
        return sb.append(')').toString();
    }
}
