package MivoVel;

import java.sql.SQLException;

/**
 * Base of the JDBC driver: the check of a normalised property name against the names it accepts.
 */
public abstract class BaseDriver {
  protected void validateProperty(java.util.HashSet<String> keys, String key) throws SQLException {
    if (!keys.contains(key)) {
      throw new SQLException("The connection property '" + key + "' is not recognized.", "HY000");
    }
  }
}
