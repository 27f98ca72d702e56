package MivoVel;

import org.w3c.dom.Element;

/**
 * SOAP getDataCenterUrls for the account: one row with the account's hosts (restdomain,
 * webservicesdomain, systemdomain).
 */
public class GetDataCenterUrlsOperation extends SoapOperation {
  @Override
  protected String operationName() {
    return "getDataCenterUrls";
  }

  @Override
  protected String body(ConfigSource params) {
    return element("platformMsgs:account", params.get("accountid"));
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
    Element result = child(response, "getDataCenterUrlsResult");
    writeFields(context, child(result, "dataCenterUrls"), "");
    context.commit();
  }
}
