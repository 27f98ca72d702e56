package MivoVel;

import java.sql.SQLException;
import java.sql.SQLNonTransientException;

/**
 * NetSuite error.
 */
public class NetsuiteSqlException extends SqlStateException {

  /**
   * Constructor.
   */
  public NetsuiteSqlException(final String message, final String details) {
    // Every instance carries SQLState "42506".
    super(2, "42506", message, details, null);
  }

  /**
   * Constructor.
   *
   * @param cause cause.
   */
  public NetsuiteSqlException(final String message, final String details, final Throwable cause) {
    super(2, "42506", message, details, cause);
  }

  /**
   * Convert to a SQL exception.
   *
   * @return the exception.
   */
  @Override
  public SQLException toSqlException() {
    // Always converted to a non-transient SQL exception, keeping the message, SQLState and cause.
    return(new SQLNonTransientException(getMessage(), getSqlState(), getCause()));
  }

}
