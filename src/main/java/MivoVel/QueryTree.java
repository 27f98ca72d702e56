package MivoVel;

/**
 * A query bound to its plan.
 */
public class QueryTree {

    private final Scope scope;
    private String tableName;

    public QueryTree(Scope scope) {
        this.scope = scope;
    }

    /** A read of a table; the select (null for all columns) and the request type are not kept. */
    public QueryTree(String tableName, SelectStatement select, RequestType type) {
        this((Scope) null);
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Scope getScope() {
        return scope;
    }
}
