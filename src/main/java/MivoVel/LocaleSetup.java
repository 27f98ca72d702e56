package MivoVel;

/**
 * The current language of the messages. ErrorFactory and ErrorMessages translate only when it is
 * Japanese, then fill the {n} placeholders (quotes in the messages are plain text).
 */
public class LocaleSetup {
  public static final String LANGUAGE = "ja";
  public static final String JAPANESE = LANGUAGE;
  private static String language = "en";

  public static void setLanguage(String lang) {
    language = lang;
  }

  public static String format(Translator translator, String message, Object[] args) {
    String text = translator.translate(language, message);
    for (int i = 0; args != null && i < args.length; i++) {
      text = text.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return text;
  }

  public static ConnectorException createException(Translator translator, String code, String message, Object[] args) {
    return new ConnectorException(code, format(translator, message, args));
  }
}
