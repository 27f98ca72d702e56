package MivoVel;

/**
 * A bare * in a select list, to be replaced by the table's columns.
 */
public class SelectPlaceholder extends WildcardColumn {

    public SelectPlaceholder() {
        super(null);
    }
}
