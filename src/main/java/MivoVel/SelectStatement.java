/*
 * Holds a parsed SELECT, or a GETDELETED when deleted is set, on top of the table, joins, select
 * list, WHERE, grouping, sorting, LIMIT and OFFSET kept by QueryBlock. Several methods expose the
 * same parts under other names for JoinQuery and bulk callers. toString writes the clauses back in
 * SQL order, adding each one only when it is present.
 */
package MivoVel;

/**
 * A SELECT (also the form an INSERT/UPDATE/DELETE/EXEC target and a GETDELETED take: the select
 * list then holds the assigned columns or procedure parameters). toString() gives the SQL.
 */
public class SelectStatement extends QueryBlock implements JoinQuery {

    private Criteria having;
    boolean distinct;
    boolean deleted;
    BulkSource source;

    public Criteria getHaving() {
        return having;
    }

    public void setHaving(Criteria having) {
        this.having = having;
    }

    /** The temporary table rows of a bulk INSERT/UPDATE, or null. */
    public BulkSource getSource() {
        return source;
    }

    /**
     * Returns the same bulk source as getSource.
     */
    public BulkSource getSelect() {
        return source;
    }

    /** The statement's columns the bulk rows go to. */
    public ArgumentList<ResolveRequest> getValues() {
        return getColumns();
    }

    public String getName() {
        return getTableName();
    }

    public TableRef getSchema() {
        return getTable();
    }

    public boolean isJoin() {
        return !getJoins().isEmpty();
    }

    /**
     * True exactly when the statement has joins.
     */
    public boolean isSelectedColumns() {
        return isJoin();
    }

    public String getTableName() {
        return getTable() == null ? null : getTable().getName();
    }

    public ArgumentList<ResolveRequest> getColumns() {
        return getSelectList();
    }

    public ExpressionNode getCriteria() {
        return getWhere();
    }

    public TableRef findTable(String name) {
        return lookupTable(name);
    }

    public TableRef getTableRef(String name) {
        return lookupTable(name);
    }

    public String resolveAlias(String alias) {
        TableRef table = lookupTable(alias);
        return table == null ? "" : table.getName();
    }

    public ResolveRequest findColumn(String table, String name) {
        for (ResolveRequest item : getSelectList()) {
            // Wildcards are skipped, and a null or empty table matches any table. Names are
            // compared case-insensitively against either the alias or the column name, and the
            // first match wins.
            if (item instanceof ColumnReference && !(item instanceof WildcardColumn)
                    && (table == null || table.isEmpty() || item.getTable() != null && table.equalsIgnoreCase(item.getTable().getName()))
                    && (name.equalsIgnoreCase(item.getAlias()) || name.equalsIgnoreCase(item.getName()))) {
                return item;
            }
        }
        return null;
    }

    /** True while the select list holds a bare * not yet replaced by columns. */
    public boolean isSelectAll() {
        for (ResolveRequest item : getSelectList()) if (item instanceof SelectPlaceholder) return true;
        return false;
    }

    public boolean isResolved() {
        return !isSelectAll();
    }

    /** LIMIT as a number, 0 if none. */
    public int getLimit() {
        return intValue(getLimitExpression());
    }

    public int getMaxRows() {
        return getLimit();
    }

    public Criteria getCondition() {
        return getWhere();
    }

    /** OFFSET as a number, 0 if none. */
    public int getOffset() {
        return intValue(getOffsetExpression());
    }

    private static int intValue(ExpressionNode node) {
        TypedValue value = node == null ? null : node.getValue();
        // A missing node, a missing value or a non-number value gives 0, so getLimit and getOffset
        // both return 0 when the clause is absent.
        return value == null || value.getType() != DataTypeKind.NUMBER ? 0 : Integer.parseInt(value.asString("0", null));
    }

    /** The WHERE text of a GETDELETED, or null. */
    public String getDateText() {
        return getWhere() == null ? null : getWhere().toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // GETDELETED replaces the keyword and select list, but the FROM, WHERE and later clauses
        // are still appended.
        if (deleted) {
            sb.append("GETDELETED");
        } else {
            sb.append(distinct ? "SELECT DISTINCT " : "SELECT ");
            for (int i = 0; i < getSelectList().size(); i++) {
                // Each select-list item is cast to ExpressionNode to read its alias. For example,
                // "a AS x, b" comes out as the select list followed by FROM t.
                ExpressionNode item = (ExpressionNode)getSelectList().get(i);
                sb.append(i > 0 ? ", " : "").append(item).append(item.hasAlias() ? " AS " + ExpressionNode.quote(item.alias) : "");
            }
        }
        if (getTable() != null) sb.append(" FROM ").append(getTable());
        for (JoinClause join : getJoins()) sb.append(' ').append(join);
        if (getWhere() != null) sb.append(" WHERE ").append(getWhere());
        // The conditions list is written as the GROUP BY clause, with items separated by commas.
        for (int i = 0; i < getConditions().size(); i++) sb.append(i > 0 ? ", " : " GROUP BY ").append(getConditions().get(i));
        if (having != null) sb.append(" HAVING ").append(having);
        for (int i = 0; i < getSortItems().size(); i++) sb.append(i > 0 ? ", " : " ORDER BY ").append(getSortItems().get(i));
        if (getLimitExpression() != null) sb.append(" LIMIT ").append(getLimitExpression());
        if (getOffsetExpression() != null) sb.append(" OFFSET ").append(getOffsetExpression());
        return sb.toString();
    }
}
