package MivoVel;

/**
 * SOAP getSavedSearch of the search type "searchtype": a row for each saved search
 * (recordref_internalid, recordref_scriptid, name).
 */
public class GetSavedSearchOperation extends ParsedSoapOperation {
  @Override
  protected String operationName() {
    return "getSavedSearch";
  }

  @Override
  protected String body(ConfigSource params) {
    return "<platformMsgs:record searchType=\"" + StringUtils.escapeXml(params.get("searchtype")) + "\"/>";
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    return new String[] {"getsavedsearchresult/recordreflist/recordref"};
  }
}
