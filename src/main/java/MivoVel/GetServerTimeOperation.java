package MivoVel;

import org.w3c.dom.Element;

/**
 * SOAP getServerTime: one row with the server's time (servertime).
 */
public class GetServerTimeOperation extends SoapOperation {
  @Override
  protected String operationName() {
    return "getServerTime";
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
    writeFields(context, child(response, "getServerTimeResult"), "");
    context.commit();
  }
}
