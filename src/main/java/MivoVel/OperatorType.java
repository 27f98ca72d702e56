package MivoVel;

/**
 * Arithmetic and string operators; toString() gives the SQL form.
 */
public enum OperatorType {
    ADD("+"), SUBTRACT("-"), MULTIPLY("*"), DIVIDE("/"), MODULO("%"), CONCAT("||");

    private final String sql;

    OperatorType(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
