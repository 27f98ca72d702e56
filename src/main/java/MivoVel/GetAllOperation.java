package MivoVel;

/**
 * SOAP getAll of the record type "recordtype" (currency, state ...): a row for each record.
 */
public class GetAllOperation extends ParsedSoapOperation {
  @Override
  protected String operationName() {
    return "getAll";
  }

  @Override
  protected String body(ConfigSource params) {
    return "<platformMsgs:record recordType=\"" + StringUtils.escapeXml(params.get("recordtype")) + "\"/>";
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    return new String[] {"getallresult/recordlist/record"};
  }

  @Override
  protected void configure(SearchResponseParser parser, String root) {
    parser.setUseSearchId(false);
  }
}
