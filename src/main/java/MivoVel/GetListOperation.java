package MivoVel;

/**
 * SOAP getList: the "baseref" values, or else a reference of type "basereftype" (default
 * RecordRef) for each "internalid" value with "type" and "scriptid". A row for each record.
 */
public class GetListOperation extends ParsedSoapOperation {
  @Override
  protected String operationName() {
    return "getList";
  }

  @Override
  protected String body(ConfigSource params) {
    return baseRefs(params);
  }

  static String baseRefs(ConfigSource params) {
    StringBuilder sb = new StringBuilder(values(params, "baseref"));
    String scriptId = params.get("scriptid");
    boolean noBaseRefs = sb.length() == 0;
    for (int i = 0; noBaseRefs && i < params.count("internalid"); i++) {
      String ref = reference("platformMsgs:baseRef", StringUtils.valueOrDefault(params.get("basereftype"), "RecordRef"),
          params.getValue("internalid", i), params.get("type"));
      sb.append(StringUtils.isEmpty(scriptId) ? ref : ref.replace("/>", " scriptId=\"" + StringUtils.escapeXml(scriptId) + "\"/>"));
    }
    return sb.toString();
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    return new String[] {"readresponselist/readresponse/record"};
  }
}
