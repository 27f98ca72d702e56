/*
 * Lists the comparison operators of a predicate, each holding the SQL text that toString()
 * returns, so IS_NOT prints as "IS NOT".
 */
package MivoVel;

/**
 * Comparison operators; toString() gives the SQL form.
 */
public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), SMALLER_EQUAL("<="), BIGGER(">"), BIGGER_EQUAL(">="),
    LIKE("LIKE"), CONTAINS("CONTAINS"), IS("IS"), IS_NOT("IS NOT"), IN("IN"), NOT_IN("NOT IN");

    private final String sql;

    ComparisonOperator(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
