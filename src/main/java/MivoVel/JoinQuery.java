package MivoVel;

/**
 * A SELECT with its (possibly no) joins.
 */
public interface JoinQuery extends SearchQuery {

    ArgumentList<JoinClause> getJoins();
}
