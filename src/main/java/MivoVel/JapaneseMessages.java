package MivoVel;

/**
 * ErrorFactory under the name some files use.
 */
public class JapaneseMessages extends ErrorFactory {
  public static ConnectorException newException(String code, String message, Object[] args) {
    return createException(code, message, args);
  }
}
