package MivoVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The context an operation runs in: its input parameters, the shared objects of the statement
 * ("connection", "query", "statestore", "pageprovider"), and the rows it writes. A row goes to
 * the sink the operation was started with, or else into this context's rows.
 */
public class ConnectionContext {
  private final ConnectionContext parent;
  private final ConfigSource params;
  private final Hashtable<String, Object> objects;
  private final Describable sink;
  private final List<ConfigSource> rows;
  private ConfigSource currentRow;
  private String[] writerColumns;
  private boolean shared;
  private HashMap sharedKeyIndex;
  private HashMap responseIndex;

  public ConnectionContext(ConfigSource params) {
    this(null, params, null);
  }

  private ConnectionContext(ConnectionContext parent, ConfigSource params, Describable sink) {
    this.parent = parent;
    this.params = params;
    this.objects = parent == null ? new Hashtable<String, Object>() : parent.objects;
    this.rows = parent == null || sink != null ? new ArrayList<ConfigSource>() : parent.rows;
    this.sink = sink != null ? sink : parent == null ? null : parent.sink;
  }

  public ConfigSource getParams() {
    return params;
  }

  /** A shared object of the statement, or else an input parameter. */
  @SuppressWarnings("unchecked")
  public <T> T getObject(String name) {
    Object value = objects.get(name.toLowerCase());
    return (T) (value != null ? value : params.get(name));
  }

  public <T> T getAttribute(String name) {
    return getObject(name);
  }

  public <T> T getProperty(String name) {
    return getObject(name);
  }

  /** The connection's properties. */
  public ConnectionProperties getMetadata() {
    return getObject("connection");
  }

  public void setObject(String name, Object value) {
    objects.put(name.toLowerCase(), value);
  }

  /** Sets a shared object; null removes it. */
  public void setProperty(String name, Object value) {
    if (value == null) {
      objects.remove(name.toLowerCase());
    } else {
      setObject(name, value);
    }
  }

  public String getParameter(String name) {
    return params.get(name);
  }

  public String getOption(String name) {
    return getParameter(name);
  }

  public String getInput(String name) {
    return getParameter(name);
  }

  public String getValue(String name) {
    return getParameter(name);
  }

  public String getString(String name) {
    return getParameter(name);
  }

  public ConfigSource createParams() {
    return new ConfigSource();
  }

  public ConfigSource newConfigSource() {
    return createParams();
  }

  /** Runs an operation with its own parameters; its rows go where this context's rows go. */
  public void execute(Operation operation, ConfigSource source) {
    operation.execute(new ConnectionContext(this, source, null));
  }

  /** Runs an operation for its side effects; its rows are dropped. */
  public void executeOperation(Operation operation, ConfigSource source) {
    runCollecting(operation, source);
  }

  /** Runs an operation whose rows are handed to the sink one by one. */
  public void executeInto(Operation operation, ConfigSource source, Describable sink, ConfigSource out) {
    operation.execute(new ConnectionContext(this, source, sink));
  }

  /** Runs an operation and keeps its rows, to be read back through the batch. */
  public ResponseBatch createResponseBatch(Operation operation, ConfigSource source) {
    return new ResponseBatch(this, operation, source);
  }

  List<ConfigSource> runCollecting(Operation operation, ConfigSource source) {
    ConnectionContext child = new ConnectionContext(this, source, null);
    List<ConfigSource> collected = new ArrayList<ConfigSource>();
    ConnectionContext collector = new ConnectionContext(child, source, new Describable() {
      @Override
      public void handleResult(ConfigSource row) {
        collected.add(row);
      }
    });
    operation.execute(collector);
    return collected;
  }

  /** The rows written so far where no sink took them. */
  public List<ConfigSource> getRows() {
    return rows;
  }

  public ConfigSource getCurrentRow() {
    if (currentRow == null) {
      currentRow = new ConfigSource();
      if (responseIndex != null) {
        currentRow.setAttributeMap(responseIndex);
      }
    }
    return currentRow;
  }

  public ConfigSource beginRow() {
    currentRow = new ConfigSource();
    if (responseIndex != null) {
      currentRow.setAttributeMap(responseIndex);
    }
    return currentRow;
  }

  public ConfigSource createRow() {
    return new ConfigSource();
  }

  public ConfigSource createRecord() {
    return beginRow();
  }

  public void set(String name, String value) {
    getCurrentRow().set(name, value);
  }

  public void setAttribute(String name, String value) {
    set(name, value);
  }

  public void setColumn(String name, String value) {
    set(name, value);
  }

  public void setValue(String name, String value) {
    set(name, value);
  }

  /** Writes value number index of a column of the current row. */
  public void addField(String name, String value, int index) {
    getCurrentRow().setValue(name, value, index);
  }

  public void addValue(String name, String value, int index) {
    addField(name, value, index);
  }

  public void nextRow() {
    commit();
  }

  /** The parameters, as a response reader reads its settings from them. */
  public ConfigSource getConfig() {
    return params;
  }

  /** The response rows are written through the context itself. */
  public ConnectionContext getResponse() {
    return this;
  }

  /**
   * Makes the rows a response reader writes indexed rows sharing one map of name to position: the
   * shared key index when one is set, else one of this response.
   */
  public void setEnabled(boolean enabled) {
    responseIndex = !enabled ? null : sharedKeyIndex != null ? sharedKeyIndex : new HashMap();
  }

  /** Hands the current row on and starts a new one. */
  public void commit() {
    ConfigSource row = getCurrentRow();
    currentRow = null;
    if (sink != null) {
      sink.handleResult(row);
    } else {
      rows.add(row);
    }
  }

  public void flushRow() {
    commit();
  }

  public void writeRow() {
    commit();
  }

  public void advance() {
    commit();
  }

  public void submitRecord() {
    commit();
  }

  public void endRow() {
    commit();
  }

  /** The writer of whole rows: the column names, then their values. */
  public ConnectionContext getResultWriter() {
    return this;
  }

  public void setNewRow(boolean newRow) {
    if (newRow) {
      beginRow();
    }
  }

  public void write(Object data) {
    if (data instanceof String[]) {
      writerColumns = (String[]) data;
      return;
    }
    Vector values = (Vector) data;
    for (int i = 0; i < writerColumns.length && i < values.size(); i++) {
      Object value = values.get(i);
      getCurrentRow().set(writerColumns[i], value == null ? null : value.toString());
    }
  }

  /** The row being written: a whole row goes in as its names, then its values. */
  public ConnectionContext currentRow() {
    return this;
  }

  public void setActive(boolean active) {
    setNewRow(active);
  }

  public void add(Object data) {
    write(data);
  }

  public void commitRow() {
    commit();
  }

  /** The paging session of the statement: whether its rows share one name index. */
  public ConnectionContext getSession() {
    return parent == null ? this : parent.getSession();
  }

  public boolean isShared() {
    return shared;
  }

  public void setShared(boolean shared) {
    this.shared = shared;
  }

  public void setSharedKeyIndex(HashMap keyIndex) {
    this.sharedKeyIndex = keyIndex;
    if (responseIndex != null) {
      responseIndex = keyIndex;
    }
  }
}
