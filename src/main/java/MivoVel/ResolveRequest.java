package MivoVel;

/**
 * An item of a select list (or of the column list of an INSERT/UPDATE).
 */
public interface ResolveRequest {

    String getName();

    /** The alias as written, else the name. */
    String getAlias();

    /** The table the item belongs to, or null when it is not a column of a known table. */
    TableRef getTable();

    /** The literal value carried by the item, or null. */
    TypedValue getValue();
}
