package MivoVel;

import java.util.List;

/**
 * The result of a statement: the columns and typed rows of a query, or the count of a write (-1
 * for a query).
 */
public class QueryResult {

    private final ColumnDefinition[] columns;
    private final List<Object[]> rows;
    private final int updateCount;

    public QueryResult(ColumnDefinition[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
        this.updateCount = -1;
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

    public int getUpdateCount() {
        return updateCount;
    }
}
