package MivoVel;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan of one select: the table's columns, whether the driver filters the rows itself, and
 * the parameter markers found in the statement.
 */
public class Scope {

    final ColumnInfo[] columns;
    final boolean filter;
    final List<LiteralExpression> markers = new ArrayList<>();

    public Scope(ColumnInfo[] columns, boolean filter) {
        this.columns = columns;
        this.filter = filter;
    }

    /** The table column of that name, ignoring case, or null. */
    public ColumnInfo findColumn(String name) {
        for (ColumnInfo column : columns) {
            if (column.getName().equalsIgnoreCase(name)) return column;
        }
        return null;
    }
}
