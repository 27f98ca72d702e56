package MivoVel;

/**
 * Writes a parsed statement back as SQL text (double-quoted identifiers, || concatenation), the
 * form SuiteQL takes.
 */
public class SqlWriter {

    private boolean strictDialect;

    public static SqlWriter forDriver(String driverClass) {
        return new SqlWriter();
    }

    public SqlWriter getOptions() {
        return this;
    }

    /** When strict, a statement still holding LIMIT/OFFSET (no SuiteQL syntax) is refused. */
    public void setStrictDialect(boolean strictDialect) {
        this.strictDialect = strictDialect;
    }

    public String write(Query query) {
        if (strictDialect && (query.getLimit() != null || query.getOffset() != null)) {
            throw new IllegalArgumentException("LIMIT/OFFSET is not valid in the target dialect: " + query.getText());
        }
        return query.getSelect().toString();
    }
}
