package MivoVel;

/**
 * SOAP getDeleted: the getDeletedFilter element in the "filter" parameter and page "pageindex". A
 * row for each deleted record (deleteddate, record_internalid, record_type, record_name) with the
 * paging values.
 */
public class SearchDeletedOperation extends ParsedSoapOperation {
  @Override
  protected String operationName() {
    return "getDeleted";
  }

  @Override
  protected String operation(ConfigSource params, String messages) {
    String page = params.get("pageindex");
    return "<getDeleted xmlns=\"" + messages + "\">" + StringUtils.valueOrDefault(params.get("filter"), "")
        + (StringUtils.isEmpty(page) ? "" : "<pageIndex>" + StringUtils.escapeXml(page) + "</pageIndex>") + "</getDeleted>";
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    return new String[] {"getdeletedresult/deletedrecordlist/deletedrecord"};
  }

  @Override
  protected void configure(SearchResponseParser parser, String root) {
    parser.setUseSearchId(false);
  }
}
