package MivoVel;

/**
 * NetSuite refused a request because too many run at once (WS_CONCUR_SESSION_DISALLWD,
 * WS_REQUEST_BLOCKED), so the caller may back off and try again.
 */
public class ConcurrencyException extends ScriptException {
  public ConcurrencyException(ScriptException cause) {
    super(cause.getCode(), cause.getMessage(), cause);
  }
}
