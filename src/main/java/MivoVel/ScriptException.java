package MivoVel;

/**
 * A failure of the connector, with the code or source that raised it.
 */
public class ScriptException extends Exception {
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
