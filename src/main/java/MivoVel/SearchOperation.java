package MivoVel;

/**
 * SOAP search: the "query" parameter holds the whole search element (search/searchRecord with its
 * criteria and columns). A row for each record, or for each searchRow's basic element (with
 * isjoin, each searchRow with its basic_ and join fields).
 */
public class SearchOperation extends ParsedSoapOperation {
  @Override
  protected String operationName() {
    return "search";
  }

  @Override
  protected String operation(ConfigSource params, String messages) {
    return params.get("query");
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    boolean join = StringUtils.toBoolean(params.get("isjoin"), false);
    return new String[] {"searchresult/recordlist/record", "searchresult/searchrowlist/searchrow" + (join ? "" : "/basic")};
  }
}
