/*
 * Holds the clauses of one query level as mutable state, filled through the setters or by editing
 * the lists the getters return. getTables and lookupTable work from the FROM table plus the joins,
 * and lookupTable finds a table by alias before name, ignoring case.
 */
package MivoVel;

import java.util.ArrayList;
import java.util.List;

/**
 * One query level: FROM table, joins, select list, WHERE, GROUP BY (the conditions), ORDER BY,
 * LIMIT and OFFSET.
 */
public abstract class QueryBlock implements ResolveContext {

    private TableRef table;
    private Criteria where;
    private ExpressionNode limit;
    private ExpressionNode offset;
    /**
     * The four lists are created once and never replaced, so callers edit them in place.
     */
    private final ArgumentList<ResolveRequest> selectList = new ArgumentList<>();
    private final ArgumentList<ExpressionNode> conditions = new ArgumentList<>();
    private final ArgumentList<SortItem> sortItems = new ArgumentList<>();
    private final ArgumentList<JoinClause> joins = new ArgumentList<>();

    public TableRef getTable() {
        return table;
    }

    public void setTable(TableRef table) {
        this.table = table;
    }

    public ArgumentList<ResolveRequest> getSelectList() {
        return selectList;
    }

    public Criteria getWhere() {
        return where;
    }

    public void setWhere(Criteria where) {
        this.where = where;
    }

    /** The GROUP BY expressions. */
    public ArgumentList<ExpressionNode> getConditions() {
        return conditions;
    }

    public ArgumentList<SortItem> getSortItems() {
        return sortItems;
    }

    public ArgumentList<JoinClause> getJoins() {
        return joins;
    }

    public ExpressionNode getLimitExpression() {
        return limit;
    }

    public void setLimitExpression(ExpressionNode limit) {
        this.limit = limit;
    }

    ExpressionNode getOffsetExpression() {
        return offset;
    }

    public void setOffsetExpression(ExpressionNode offset) {
        this.offset = offset;
    }

    /** The FROM table followed by the joined tables. */
    public List<TableRef> getTables() {
        // A new list is built on each call, so changing it leaves the block's table and joins
        // untouched; the FROM table comes first only when it is set.
        List<TableRef> tables = new ArrayList<>();
        if (table != null) tables.add(table);
        for (JoinClause join : joins) tables.add(join.getTableRef());
        return tables;
    }

    public TableRef lookupTable(String name) {
        // Every alias is tried before any name, so an alias equal to another table's name wins;
        // name must not be null, since equalsIgnoreCase is called on it.
        for (TableRef t : getTables()) if (name.equalsIgnoreCase(t.getAlias())) return t;
        for (TableRef t : getTables()) if (name.equalsIgnoreCase(t.getName())) return t;
        return null;
    }
}
