package MivoVel;

/**
 * t.* in a select list (or the * of COUNT(*)); getTable() is the table of t.
 */
public class WildcardColumn extends ColumnReference {

    public WildcardColumn(TableRef table) {
        super(table, "*");
    }

    @Override
    public String toString() {
        return getTableRef() != null ? quote(getTableRef().getAlias()) + ".*" : "*";
    }
}
