/*
 * Runs in two passes. Without baseref values, execute copies the parameters and collects
 * references through GetCustomizationBasicInformationOperation. It turns each into a
 * CustomizationRef baseRef carrying its scriptId and executes itself again. With baseref values it
 * sends getList directly, and readResponse writes a row for each returned record.
 */
package MivoVel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The customizations of the type "customizationtype": getCustomizationId, then getList of the
 * CustomizationRefs it gives. A row for each with its fields (label, fieldtype, appliestocustomer
 * ...), internalid and scriptid.
 */
public class GetAllCustomizationsOperation extends SoapOperation {
  @Override
  protected String operationName() {
    return "getList";
  }

  @Override
  public void execute(ConnectionContext context) {
    // The second pass arrives with baseref values, which ends the recursion.
    if (context.getParams().count("baseref") > 0) {
      super.execute(context);
      return;
    }
    ConfigSource params = context.createParams();
    StringUtils.copyParams(context.getParams(), params, true);
    for (ConfigSource ref : context.runCollecting(new GetCustomizationBasicInformationOperation(), params)) {
      // The escaped scriptId attribute is spliced in by replacing the reference's closing "/>".
      params.add("baseref", ParsedSoapOperation.reference("platformMsgs:baseRef", "CustomizationRef",
          ref.get("customizationref_internalid"), ref.get("customizationref_type")).replace("/>",
          " scriptId=\"" + StringUtils.escapeXml(ref.get("customizationref_scriptid")) + "\"/>"));
    }
    // When no reference was found, no getList is sent and no rows are written.
    if (params.count("baseref") > 0) {
      context.execute(this, params);
    }
  }

  @Override
  protected String body(ConfigSource params) {
    return ParsedSoapOperation.values(params, "baseref");
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
    Element list = child(response, "readResponseList");
    for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Text nodes and entries without a record child are skipped.
      Element record = n instanceof Element ? child((Element) n, "record") : null;
      if (record != null) {
        writeFields(context, record, "");
        context.set("internalid", record.getAttribute("internalId"));
        context.set("scriptid", record.getAttribute("scriptId"));
        context.commit();
      }
    }
  }
}
