package MivoVel;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads the rows of a source through a query engine, page by page: a subclass fetches each page;
 * the parameters, queued page tokens, row count and times are kept here.
 */
public abstract class ResultIteratorBase {
  protected final ResultSource query;
  protected final ResultSource properties;
  protected final ConnectionProperties connection;
  protected final ConnectionContext context;
  protected final Hashtable parameters;
  protected final QueryEngine provider;
  protected final int flags;
  protected final Logger log;
  protected final long openedAt = System.currentTimeMillis();
  protected final LinkedList<String> pageTokens = new LinkedList<String>();
  protected List<ResultRow> currentPage;
  protected long lastFetchTime;
  protected int rowCount;

  /** The parameters are localVar; the scope gives the flags; streams and page size are the engine's. */
  protected ResultIteratorBase(ResultSource source, ConnectionProperties cnProps, ConnectionContext cx, Hashtable localVar,
      ExecutionScope scope, QueryEngine engine, Object hasStreams, int pageSize) throws ConnectorException {
    this.query = source;
    this.properties = source;
    this.connection = cnProps;
    this.context = cx;
    this.parameters = localVar;
    this.provider = engine;
    this.flags = scope == null ? 0 : scope.flags;
    this.log = LogManager.getLogger(StringUtils.valueOrDefault(cnProps.getProperty("Logfile"), "ResultSet"));
  }

  protected abstract List<ResultRow> fetchPage() throws Exception;

  @SuppressWarnings("unchecked")
  protected static Hashtable copyParameters(Hashtable parameters) {
    return new Hashtable(parameters);
  }

  /** The errors of a page's rows (errormessage, as a write gives them) go to the log. */
  protected void processResult(Logger log, QueryResult result) {
    for (ResultRow row : result.getRecords()) {
      if (!StringUtils.isEmpty(row.getValue("errormessage"))) {
        log.log(1, row.getValue("errormessage"));
      }
    }
  }

  public void close() throws Exception {
    currentPage = null;
    pageTokens.clear();
  }
}
