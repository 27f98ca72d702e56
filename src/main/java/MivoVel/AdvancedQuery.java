package MivoVel;

/**
 * A search that always sends its criteria as basic search fields.
 */
public interface AdvancedQuery extends SearchQuery {
}
