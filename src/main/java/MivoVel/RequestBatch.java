package MivoVel;

/**
 * One list write (addList, updateList, upsertList, deleteList or an async form) with its records,
 * run with the session handling and SESSION_TIMED_OUT retries of a single request.
 */
public class RequestBatch implements Operation {
  private final ConfigSource values = new ConfigSource();
  private String name;
  private Describable columns;
  private Operation operation;
  private int maxRetries;
  private SessionHandler sessionHandler;

  public void add(String key, String value) {
    values.add(key, value);
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setColumns(Describable columns) {
    this.columns = columns;
  }

  public void setOperation(Operation operation) {
    this.operation = operation;
  }

  public void setMaxRetries(int maxRetries) {
    this.maxRetries = maxRetries;
  }

  public void setSessionHandler(SessionHandler sessionHandler) {
    this.sessionHandler = sessionHandler;
  }

  @Override
  public void execute(ConnectionContext context) {
    ConfigSource params = context.getParams();
    StringUtils.copyParams(values, params, true);
    ConnectionProperties connection = context.getObject("connection");
    NetSuiteRequestBuilder.executeWithSessionRetry(operation, context, params, columns, 0, false, sessionHandler, maxRetries, connection);
  }
}
