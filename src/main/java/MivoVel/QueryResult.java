package MivoVel;

import java.util.List;

/**
 * The result of a statement: the columns and typed rows of a query, or the count of a write (-1
 * for a query).
 */
public class QueryResult implements SessionStore {

    private final ColumnDefinition[] columns;
    private final List<Object[]> rows;
    private final int updateCount;

    public QueryResult(ColumnDefinition[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
        this.updateCount = -1;
    }

    /** Rows of named values (a metadata query's), read in the order of the columns. */
    public QueryResult(Object session, List<ConfigSource> records, ColumnDefinition[] columns) {
        this(columns, new java.util.ArrayList<Object[]>());
        for (ConfigSource record : records) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = record.get(columns[i].getName());
            }
            rows.add(row);
        }
    }

    public QueryResult(int updateCount) {
        this.columns = new ColumnDefinition[0];
        this.rows = List.of();
        this.updateCount = updateCount;
    }

    public ColumnDefinition[] getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    /** The rows with their values by column name. */
    public List<ResultRow> getRecords() {
        List<ResultRow> records = new java.util.ArrayList<ResultRow>();
        for (Object[] row : rows) {
            ResultRow record = new ResultRow();
            for (int i = 0; i < columns.length; i++) {
                record.set(columns[i].getName(), row[i]);
            }
            records.add(record);
        }
        return records;
    }

    public Object getItem(int index) {
        return rows.get(index);
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
