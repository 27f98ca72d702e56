/*
 * Holds one table source from a query, named or a subquery, with fields fixed at construction, and
 * renders it back as SQL text. getAlias supplies the name when no alias was given, and toString
 * relies on that same fallback when printing an alias.
 */
package MivoVel;

/**
 * A table in a FROM or JOIN (or a column qualifier as written): a named table or a subquery.
 * getAlias() falls back to the name.
 */
public class TableRef {

    private final String catalog;
    private final String schema;
    private final String name;
    private final String alias;
    private final JoinClause joinClause;
    private final int flags;
    private final QueryBlock subquery;
    private final String hints;
    private final String options;

    public TableRef(String catalog, String schema, String name, String alias, JoinClause joinClause, int flags, QueryBlock subquery, String hints, String options) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.alias = alias;
        this.joinClause = joinClause;
        this.flags = flags;
        this.subquery = subquery;
        this.hints = hints;
        this.options = options;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        // With no alias the name serves as the alias, so callers can match column qualifiers
        // against either form.
        return alias != null ? alias : name;
    }

    /** [catalog.][schema.]name */
    public String getQualifiedName() {
        // Parts are joined unquoted, so catalog null, schema "s" and name "t" give "s.t".
        return (catalog != null ? catalog + "." : "") + (schema != null ? schema + "." : "") + name;
    }

    public JoinClause getJoinClause() {
        return joinClause;
    }

    public int getFlags() {
        return flags;
    }

    public QueryBlock getSubquery() {
        return subquery;
    }

    public String getHints() {
        return hints;
    }

    public String getOptions() {
        return options;
    }

    @Override
    public String toString() {
        // A subquery takes precedence over any catalog, schema or name and is printed in
        // parentheses; named parts are each quoted separately.
        String table = subquery != null ? "(" + subquery + ")"
                : (catalog != null ? ExpressionNode.quote(catalog) + "." : "") + (schema != null ? ExpressionNode.quote(schema) + "." : "") + ExpressionNode.quote(name);
        // An alias equal to the name is dropped, so name "t" with alias "t" prints just the quoted
        // t, while a subquery always gets its alias appended.
        return table + (alias != null && !alias.equals(name) || subquery != null ? " " + ExpressionNode.quote(getAlias()) : "");
    }
}
