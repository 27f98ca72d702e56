package MivoVel;

import java.sql.SQLException;

/**
 * A driver error with its SQLState; the connection hands it to the caller as toSqlException gives
 * it. The kind and details (where it arose) are not kept.
 */
public class SqlStateException extends ConnectorException {
  private final String sqlState;

  public SqlStateException(int kind, String sqlState, String message, String details, Throwable cause) {
    super(sqlState, message, cause);
    this.sqlState = sqlState;
  }

  public String getSqlState() {
    return sqlState;
  }

  public SQLException toSqlException() {
    return new SQLException(getMessage(), sqlState, getCause());
  }
}
