package MivoVel;

import java.util.ArrayList;
import java.util.List;

/**
 * A request builder that calls a RESTlet, with its output row and the Location folder to write
 * schemas into.
 */
public abstract class RestletBase extends NetSuiteRequestBuilder {
  protected SchemaOutput output;

  @Override
  protected void initialize(ConnectionContext context) throws ScriptException {
    super.initialize(context);
    output = new SchemaOutput(ConnectionProperties.resolvePath(StringUtils.valueOrDefault(connection.getProperty("Location"), ".")),
        StringUtils.valueOrDefault(connection.getProperty("Logfile"), "Schema"));
  }

  /**
   * The rows of a RESTlet table's saved search (the deploymentnum, scriptid and searchid options of
   * the context), page by page until a page is empty or out of range; a column's value is the
   * item at its other:localpath.
   */
  public static List<ConfigSource> fetchAll(ConnectionContext context, ColumnInfo[] columns) throws ScriptException {
    RestletBase restlet = new RestletBase() {
    };
    restlet.initialize(context);
    applyOAuthParams(restlet.connection, restlet.requestParams);
    restlet.requestParams.set("repeatpath", "/json/rows");
    for (int page = 0, read = -1; read < context.getRows().size(); page++) {
      read = context.getRows().size();
      buildRestletUrl(context, restlet.requestParams, page);
      try {
        restlet.executeWithSession(new PagedSearchReader(), context, restlet.requestParams, null);
      } catch (ConnectorException e) {
        if (!StringUtils.messageOf(e).contains("INVALID_PAGE_RANGE")) {
          throw e;
        }
      }
    }
    List<ConfigSource> rows = new ArrayList<ConfigSource>();
    for (ConfigSource item : context.getRows()) {
      ConfigSource row = new ConfigSource();
      for (ColumnInfo column : columns) {
        row.set(column.getName(), item.get(StringUtils.valueOrDefault(column.findOption("other:localpath"), column.getName())));
      }
      rows.add(row);
    }
    return rows;
  }
}
