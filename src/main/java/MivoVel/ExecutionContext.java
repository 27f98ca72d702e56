package MivoVel;

import java.sql.Types;
import java.util.Comparator;
import java.util.List;

/**
 * The rows a select runs over (text values keyed by lower-case column name) and the values of its
 * ? parameters in order.
 */
public class ExecutionContext {

    private final List<ConfigSource> rows;
    private final List<Object> parameters;

    public ExecutionContext(List<ConfigSource> rows, List<Object> parameters) {
        this.rows = rows;
        this.parameters = parameters;
    }

    public List<ConfigSource> getRows() {
        return rows;
    }

    /**
     * Binds the query to the plan: a * becomes the table's selectable columns and the parameter
     * markers take the parameter values in order.
     */
    public SelectStatement resolve(SelectStatement query, QueryTree tree) {
        ArgumentList<ResolveRequest> items = query.getSelectList();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof WildcardColumn) {
                items.remove(i);
                for (int c = tree.getScope().columns.length - 1; c >= 0; c--) {
                    ColumnInfo column = tree.getScope().columns[c];
                    if (!column.isNotSelectable()) items.add(i, new ColumnReference(column.getName()));
                }
            }
        }
        List<LiteralExpression> markers = tree.getScope().markers;
        markers.sort(Comparator.comparingInt(marker -> marker.index));
        for (int i = 0; parameters != null && i < markers.size() && i < parameters.size(); i++) {
            markers.get(i).setValue(new TypedValue(Types.OTHER, parameters.get(i), null));
        }
        return query;
    }
}
