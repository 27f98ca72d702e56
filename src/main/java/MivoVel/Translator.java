package MivoVel;

/**
 * Translates an English message into the given language, or gives it back unchanged.
 */
public interface Translator {
  String translate(String language, String message);
}
