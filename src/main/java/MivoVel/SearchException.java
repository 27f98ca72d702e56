package MivoVel;

/**
 * A search, its schema or its temporary rows could not be read.
 */
public class SearchException extends ConnectorException {
  public SearchException(String message) {
    super("Search", message);
  }

  public SearchException(Exception cause) {
    super("Search", StringUtils.getMessage(cause), cause);
  }
}
