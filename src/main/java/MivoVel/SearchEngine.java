package MivoVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Runs a SELECT's search page by page through the paging iterator: each page is one SearchRunner
 * run in the statement's context, whose rows it keeps; the last row of a page carries the token of
 * the next page, which the search left with the page provider.
 */
public class SearchEngine implements QueryEngine {
  private static final ColumnDefinition[] TOKEN = {new ColumnDefinition(1, "", "", "", "", "rows@next", "", Types.VARCHAR,
      0, 0, 0, 1, false, true, false, false, false, false, false, "string", null, null)};
  private final ConnectionContext context;
  private final PageProvider pages;
  private final ComponentManager components = new ComponentManager();

  public SearchEngine(ConnectionContext context, PageProvider pages) {
    this.context = context;
    this.pages = pages;
  }

  @Override
  public QueryResult executeQuery(ConnectionContext cx, ResultSource query, Hashtable parameters) {
    if (parameters.get("rows@next") != null) {
      context.getParams().set("rows@next", parameters.get("rows@next").toString());
    }
    int first = context.getRows().size();
    new SearchRunner().execute(context);
    String next = pages.takeNextPage();
    List<Object[]> rows = new ArrayList<Object[]>();
    for (int i = first; i < context.getRows().size(); i++) {
      rows.add(new Object[] {i == context.getRows().size() - 1 ? next : null});
    }
    return new QueryResult(TOKEN, rows);
  }

  @Override
  public ComponentManager getComponentManager() {
    return components;
  }

  /** The rows of every page of the table's search. */
  public List<ConfigSource> fetchAll(ConnectionProperties connection, String table, int pageSize) throws Exception {
    PagedResultIterator iterator = new PagedResultIterator(() -> table, connection, context, new Hashtable(), new ExecutionScope(0), this, null, pageSize);
    try {
      iterator.fetchPage();
      while (iterator.hasMore()) {
        iterator.fetchPage();
      }
    } finally {
      iterator.close();
    }
    return context.getRows();
  }
}
