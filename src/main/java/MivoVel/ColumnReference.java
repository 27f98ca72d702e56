package MivoVel;

/**
 * A column. getTableRef() is the qualifier as written (null if none); getTable() is the table it
 * resolves to in its query (the only table when unqualified), or null. In an INSERT/UPDATE/EXEC
 * the assigned value expression is kept too.
 */
public class ColumnReference extends ExpressionNode {

    private final TableRef tableRef;
    private final String name;
    TableRef table;
    ExpressionNode assigned;

    public ColumnReference(String name) {
        this(null, name, null);
    }

    public ColumnReference(TableRef tableRef, String name) {
        this(tableRef, name, null);
    }

    public ColumnReference(TableRef tableRef, String name, String alias) {
        this.tableRef = tableRef;
        this.name = name;
        this.alias = alias;
        this.table = tableRef;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getColumnName() {
        return name;
    }

    @Override
    public TableRef getTable() {
        return table;
    }

    public TableRef getTableRef() {
        return tableRef;
    }

    /** The qualifier as written, "" if none. */
    public String getTableAlias() {
        return tableRef == null ? "" : tableRef.getAlias();
    }

    public String getTableName() {
        return tableRef == null ? null : tableRef.getName();
    }

    @Override
    public TypedValue getValue() {
        return assigned == null ? null : assigned.getValue();
    }

    @Override
    public String toString() {
        return (tableRef != null ? quote(tableRef.getAlias()) + "." : "") + quote(name);
    }
}
