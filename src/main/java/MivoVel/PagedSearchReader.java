package MivoVel;

/**
 * GETs a page of a RESTlet's saved search ("url"), signed as SuiteQL requests are, and gives a
 * row for each of its columns (name, label, type, join, summary), or for each item at the
 * repeatpath given (/json/rows: the search's rows). The reply is
 * {"columns":[...],"rows":[...]}, an error {"error":{"code":...,"message":...}}.
 */
public class PagedSearchReader extends SuiteQlResponse {
  @Override
  public void execute(ConnectionContext context) {
    ConfigSource params = context.getParams();
    params.set("httpmethod", "GET");
    params.set("repeatpath", StringUtils.valueOrDefault(params.get("repeatpath"), "/json/columns"));
    params.set("faultstringpath", "/json/error/message");
    params.set("faultcodepath", "/json/error/code");
    super.execute(context);
  }
}
