package MivoVel;

/**
 * A statement run by checking it, then opening the store of its rows: here a read of the table
 * dataSource names, kept as tableName, on the server that plans it.
 */
public abstract class AbstractStatement implements QueryCommand {
  protected ServerInfo server;
  protected DataSource dataSource;
  protected String tableName;
  /** The statement reads data held in memory only. */
  protected boolean memoryOnly;
  protected QueryTree plan;

  /** The base check: there is a table to read. */
  protected void validate() throws Exception {
    if (StringUtils.isEmpty(tableName)) {
      throw ErrorFactory.createException("Core", ErrorFactory.TABLE_NOT_DEFINED, tableName);
    }
  }

  protected abstract SessionStore open() throws Exception;

  @Override
  public QueryResult execute() throws Exception {
    validate();
    return (QueryResult) open();
  }
}
