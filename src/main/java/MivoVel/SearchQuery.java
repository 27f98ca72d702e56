package MivoVel;

/**
 * A SELECT as the search translator reads it.
 */
public interface SearchQuery {

    /** True when the query joins tables. */
    boolean isSelectedColumns();

    TableRef getTable();

    String getTableName();

    ArgumentList<ResolveRequest> getColumns();

    /** The WHERE condition, or null. */
    ExpressionNode getCriteria();

    TableRef getTableRef(String name);

    /** The table name for an alias, "" if unknown. */
    String resolveAlias(String alias);

    /** The select column of that table (any if table is empty) named or aliased name, or null. */
    ResolveRequest findColumn(String table, String name);
}
