package MivoVel;

/**
 * The type of a function argument or result: a literal value or a column, either may be null.
 */
public interface Expression {

    TypedValue getLiteral();

    ColumnDefinition getColumn();
}
