package MivoVel;

/**
 * A statement ready to run, as a QueryFactory builds it.
 */
public interface QueryCommand {
  QueryResult execute() throws Exception;
}
