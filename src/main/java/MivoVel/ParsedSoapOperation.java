package MivoVel;

import java.util.Arrays;
import java.util.Vector;
import org.w3c.dom.Element;

/**
 * A SOAP operation whose response SearchResponseParser reads: one row for each element at the
 * record paths, with its fields flattened (baseref_internalid, entityid, errormessage ...) and the
 * paging values (searchid, pageindex, totalpages, totalrecords). The parameters name the list
 * columns (listnames), a child list pushed item by item (pushonlist), whether record errors become
 * errormessage/errorcode values instead of a failure (pusherrors) and the row limit (limit).
 */
public abstract class ParsedSoapOperation extends SoapOperation {
  /** The paths of the row elements below the response element, in lower case. */
  protected abstract String[] recordPaths(ConfigSource params);

  /** Further parser settings; root is the response element's path ending in "/". */
  protected void configure(SearchResponseParser parser, String root) {
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
    ConfigSource params = context.getParams();
    String root = "/envelope/body/" + response.getLocalName().toLowerCase() + "/";
    SearchResponseParser parser = new SearchResponseParser(context);
    Element result = firstChild(response);
    if (result != null) {
      parser.setResultRootPath(root + result.getLocalName().toLowerCase() + "/");
    }
    Vector<String> paths = new Vector<String>();
    for (String path : recordPaths(params)) {
      paths.add(root + path);
    }
    if (!StringUtils.isEmpty(params.get("listnames"))) {
      parser.setListElements(new Vector<String>(Arrays.asList(StringUtils.split(params.get("listnames"), ","))));
    }
    parser.setSelectName(StringUtils.valueOrDefault(params.get("pushonlist"), ""));
    parser.setEmbedErrors(StringUtils.toBoolean(params.get("pusherrors"), false));
    parser.setRawNames(StringUtils.toBoolean(params.get("pushexactnetsuiteaggregates"), false));
    parser.setParseSchemaTypes(StringUtils.toBoolean(params.get("printtags"), false));
    parser.setMaxRecords(StringUtils.parseInt(params.get("limit"), 0));
    configure(parser, root);
    parser.search(responseText, paths);
  }

  /** A RecordRef or other reference element: baseRef, attachTo ... */
  protected static String reference(String element, String refType, String internalId, String type) {
    return "<" + element + " xsi:type=\"platformCore:" + refType + "\" internalId=\"" + StringUtils.escapeXml(internalId)
        + "\"" + (StringUtils.isEmpty(type) ? "" : " type=\"" + StringUtils.escapeXml(type) + "\"") + "/>";
  }

  /** The values of a multi-valued parameter, one after another. */
  protected static String values(ConfigSource params, String name) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < params.count(name); i++) {
      sb.append(params.getValue(name, i));
    }
    return sb.toString();
  }
}
