package MivoVel;

import org.w3c.dom.Element;

/**
 * SOAP login with the passport in the body. Its row holds the session cookie (cookiename,
 * cookievalue) and the user's id and name.
 */
public class LoginOperation extends SoapOperation {
  @Override
  protected String operationName() {
    return "login";
  }

  @Override
  protected boolean headerCredentials() {
    return false;
  }

  @Override
  protected String body(ConfigSource params) {
    return "<platformMsgs:passport>" + passport(params) + "</platformMsgs:passport>";
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
    String cookie = context.getParams().get("setcookie");
    if (cookie != null && cookie.indexOf('=') > 0) {
      context.set("cookiename", cookie.substring(0, cookie.indexOf('=')));
      context.set("cookievalue", cookie.substring(cookie.indexOf('=') + 1));
    }
    writeFields(context, child(response, "sessionResponse"), "");
    context.commit();
  }
}
