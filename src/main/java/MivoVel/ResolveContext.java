package MivoVel;

/**
 * Scope that resolves a table name or alias.
 */
public interface ResolveContext {

    /** The table with that alias or name (ignoring case), or null. */
    TableRef lookupTable(String name);
}
