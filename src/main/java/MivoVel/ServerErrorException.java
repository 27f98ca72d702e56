package MivoVel;

/**
 * A 500 Internal Server Error reply, kept apart so callers can catch it.
 */
public class ServerErrorException extends ConnectorException {
  public ServerErrorException(ConnectorException cause) {
    super(cause.getCode(), cause.getMessage(), cause);
  }
}
