package MivoVel;

/**
 * A failure of the connector, with the code or source that raised it. Unchecked: the files
 * declare it and ConnectorException each as the other's subtype.
 */
public class ScriptException extends RuntimeException {
  private final String code;

  public ScriptException(String code, String message) {
    this(code, message, null);
  }

  public ScriptException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
