package MivoVel;

/**
 * String helpers shared by the connector.
 */
public class StringUtils {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmpty(String s) {
    return isNullOrEmpty(s);
  }
}
