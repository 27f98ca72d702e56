package MivoVel;

import java.util.List;

/**
 * Runs an operation and gives back the rows it wrote, one by one.
 */
public class ResponseBatch {
  private final ConnectionContext context;
  private final Operation operation;
  private final ConfigSource source;
  private List<ConfigSource> rows;
  private int batchSize;
  private int timeout;
  private int offset;
  private int index = -1;

  ResponseBatch(ConnectionContext context, Operation operation, ConfigSource source) {
    this.context = context;
    this.operation = operation;
    this.source = source;
  }

  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
    source.set("timeout", String.valueOf(timeout));
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  /** Runs the operation on the first call, then moves to the next row. */
  public boolean next() {
    if (rows == null) {
      rows = context.runCollecting(operation, source);
      index = offset - 1;
    }
    return ++index < rows.size();
  }

  public ConfigSource getRecord() {
    return rows.get(index);
  }
}
