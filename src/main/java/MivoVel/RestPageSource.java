package MivoVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A source of rows from a NetSuite REST service, one JSON request a page. Subclasses fetch a page
 * and ask the page provider for the next one.
 */
public abstract class RestPageSource implements RecordListener, Describable {
  protected ConnectionContext context;
  protected ConfigSource requestParams;
  protected ConnectionProperties connection;
  protected Query query;

  /** Takes the statement's context; the request parameters start as a copy of its parameters. */
  protected void initialize(ConnectionContext context) {
    this.context = context;
    this.requestParams = context.createParams();
    StringUtils.copyParams(context.getParams(), requestParams, false);
    this.connection = context.getMetadata();
    this.query = context.getObject("query");
    NetsuiteAuthConfig.applyProperties(context, requestParams, connection);
  }

  /** Runs the request; each row it reads goes to the sink. */
  protected void executeRequest(Operation operation, ConnectionContext context, ConfigSource source, Describable sink) {
    context.executeInto(operation, source, sink, null);
  }

  /** Fetches every page into the context's rows; the columns are the names the rows hold. */
  public QueryResult fetchAll(ConnectionContext context) {
    PageProvider pages = context.getObject("pageprovider");
    for (String page = null; ; ) {
      execute(context);
      if ((page = pages.takeNextPage()) == null) {
        break;
      }
      context.getParams().set("rows@next", page);
    }
    LinkedHashSet<String> names = new LinkedHashSet<String>();
    for (ConfigSource row : context.getRows()) {
      for (String name : row.getNames()) {
        names.add(name);
      }
    }
    names.remove("links");
    ColumnInfo[] columns = new ColumnInfo[names.size()];
    int i = 0;
    for (String name : names) {
      columns[i] = new ColumnInfo(i + 1, ProviderMetadata.datasourceName, connection.getSchemaName(), "", "", name, "", Types.VARCHAR,
          0, 0, 2000, 1, false, true, false, false, false, false, false, "string", null, null);
      i++;
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (ConfigSource row : context.getRows()) {
      Object[] values = new Object[columns.length];
      for (int c = 0; c < columns.length; c++) {
        values[c] = row.get(columns[c].getColumnName());
      }
      rows.add(values);
    }
    return new QueryResult(columns, rows);
  }
}
