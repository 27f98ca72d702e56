package MivoVel;

import java.util.Hashtable;

/**
 * Reads a connection string "Key=Value;Key2='a;b';Key3=\"x\"". A value may be quoted with ' or ";
 * a doubled quote inside stands for one.
 */
public class ConnectionSetup {
  public static Hashtable<String, String> parse(String text) {
    Hashtable<String, String> result = new Hashtable<String, String>();
    int i = 0, n = text.length();
    while (i < n) {
      int eq = text.indexOf('=', i), semi = text.indexOf(';', i);
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        int end = semi < 0 ? n : semi;
        if (!text.substring(i, end).trim().isEmpty()) {
          throw new IllegalArgumentException("Invalid connection string entry: " + text.substring(i, end).trim());
        }
        i = end + 1;
        continue;
      }
      String key = text.substring(i, eq).trim();
      i = eq + 1;
      while (i < n && text.charAt(i) == ' ') {
        i++;
      }
      StringBuilder value = new StringBuilder();
      if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
        char quote = text.charAt(i++);
        while (i < n && !(text.charAt(i) == quote && (i + 1 >= n || text.charAt(i + 1) != quote))) {
          value.append(text.charAt(i));
          i += text.charAt(i) == quote ? 2 : 1;
        }
        if (i >= n) {
          throw new IllegalArgumentException("Unterminated quoted value for " + key);
        }
        semi = text.indexOf(';', i);
        i = semi < 0 ? n : semi + 1;
      } else {
        semi = text.indexOf(';', i);
        value.append(text, i, semi < 0 ? n : semi);
        i = semi < 0 ? n : semi + 1;
      }
      result.put(key, value.toString());
    }
    return result;
  }

  /** Sets one request parameter, such as a session cookie. */
  public static void setParameter(ConfigSource source, String name, String value) {
    source.set(name, value);
  }
}
