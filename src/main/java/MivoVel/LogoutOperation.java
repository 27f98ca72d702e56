package MivoVel;

import org.w3c.dom.Element;

/**
 * SOAP logout of the session whose cookie the parameters carry.
 */
public class LogoutOperation extends SoapOperation {
  @Override
  protected String operationName() {
    return "logout";
  }

  @Override
  protected boolean headerCredentials() {
    return false;
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
  }
}
