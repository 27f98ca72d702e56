package MivoVel;

/**
 * Builds a QueryCommand from connection properties, flags and query text.
 */
public interface QueryFactory
{

    QueryCommand create(ConnectionProperties cp, int Flags, String queryText) throws Exception;
}
