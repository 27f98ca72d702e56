package MivoVel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

/**
 * Turns the tail of a driver URL into connection-string text, and driver failures into
 * SQLExceptions.
 */
public class ConnectionHelper {
  /** A tail that names an existing file (after config:, kept by getPropertyInfo) gives that file's text; any other is the text itself. */
  public static String resolve(String connStr) throws Exception {
    connStr = connStr.regionMatches(true, 0, "config:", 0, 7) ? connStr.substring(7) : connStr;
    if (!connStr.isEmpty() && connStr.indexOf('=') < 0 && Files.isRegularFile(Path.of(connStr))) {
      return Files.readString(Path.of(connStr)).trim();
    }
    return connStr;
  }

  public static SQLException createException(String message) {
    return new SQLException(message);
  }
}
