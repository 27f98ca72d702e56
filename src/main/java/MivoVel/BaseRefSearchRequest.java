package MivoVel;

/**
 * SOAP get of the record named by the "baseref" parameter (a platformMsgs:baseRef element): its
 * row, read like a search record.
 */
public class BaseRefSearchRequest extends ParsedSoapOperation {
  @Override
  protected String operationName() {
    return "get";
  }

  @Override
  protected String body(ConfigSource params) {
    return GetListOperation.baseRefs(params);
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    return new String[] {"readresponse/record"};
  }
}
