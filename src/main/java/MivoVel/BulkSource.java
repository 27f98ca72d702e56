package MivoVel;

/**
 * The rows of a bulk statement, INSERT INTO Table (columns) SELECT columns FROM Table#TEMP: the
 * temporary table and the columns read from it, in the order of the statement's columns.
 */
public class BulkSource {

    private final BulkTable table;
    private final ArgumentList<ResolveRequest> arguments;

    public BulkSource(BulkTable table, ArgumentList<ResolveRequest> arguments) {
        this.table = table;
        this.arguments = arguments;
    }

    public BulkTable getTable() {
        return table;
    }

    public ArgumentList<ResolveRequest> getArguments() {
        return arguments;
    }

    public ArgumentList<ResolveRequest> getColumns() {
        return arguments;
    }

    /** The key column the rows are matched by; none, NetSuite's internal id decides. */
    public String getFilter() {
        return null;
    }
}
