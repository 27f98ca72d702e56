/*
 * Holds a ColumnDefinition and a TypedValue as an Expression; the constructor stores both as
 * passed, and nothing checks either for null.
 */
package MivoVel;

/**
 * An Expression holding a column, a literal or neither.
 */
public class TypedExpression implements Expression {

    private final ColumnDefinition column;
    private final TypedValue literal;

    public TypedExpression(ColumnDefinition column, TypedValue literal) {
        this.column = column;
        this.literal = literal;
    }

    public TypedValue getLiteral() {
        return literal;
    }

    public ColumnDefinition getColumn() {
        return column;
    }
}
