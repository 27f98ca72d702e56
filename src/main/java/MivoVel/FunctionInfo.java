package MivoVel;

/**
 * The resolved signature of a function call: the result column the planner inferred.
 */
public class FunctionInfo {

    private final ColumnDefinition returnColumn;

    public FunctionInfo(ColumnDefinition returnColumn) {
        this.returnColumn = returnColumn;
    }

    public ColumnDefinition getReturnColumn() {
        return returnColumn;
    }
}
