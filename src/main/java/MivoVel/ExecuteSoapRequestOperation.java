package MivoVel;

import org.w3c.dom.Element;

/**
 * Sends the envelope in "soaprequest" as it is, with the SOAPAction "soapaction": one row with the
 * response envelope (response).
 */
public class ExecuteSoapRequestOperation extends SoapOperation {
  private String action = "";

  @Override
  protected String operationName() {
    return action;
  }

  @Override
  protected String envelope(ConfigSource params, String version) {
    action = StringUtils.valueOrDefault(params.get("soapaction"), "");
    return params.get("soaprequest");
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
    context.set("response", responseText);
    context.commit();
  }
}
