package MivoVel;

/**
 * A ScriptException raised by the NetSuite connector and its message tables.
 */
public class ConnectorException extends ScriptException {
  public ConnectorException(String code, String message) {
    super(code, message);
  }

  public ConnectorException(String code, String message, Throwable cause) {
    super(code, message, cause);
  }
}
