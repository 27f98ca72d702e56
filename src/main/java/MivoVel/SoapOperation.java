/*
 * Builds, sends and checks one SOAP request over HTTP. execute builds the envelope from header(),
 * which picks the credential form, and operation(), which a subclass fills through operationName
 * and body. post then sends it and parses the reply, checkFaults turns configured fault paths into
 * exceptions, and readResponse receives the first element inside the Body. Cookies set by the
 * server are added to the parameters as setcookie values, and responseText keeps the raw reply for
 * subclasses.
 */
package MivoVel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One SuiteTalk SOAP call. The parameters give the endpoint (webservicesurl, nsversion), the
 * credentials (a tokenPassport from consumerkey/consumersecret/tokenid/tokensecret, else a passport
 * from user/password/roleid, or a session cookie), the preferences and the fault paths to check.
 * A subclass writes the body and reads the response into rows.
 */
public abstract class SoapOperation implements RecordListener {
  /**
   * Shared by all instances for token passport nonces.
   */
  private static final SecureRandom RANDOM = new SecureRandom();
  /** The text of the last response. */
  protected String responseText;

  /** The SOAP operation, also the body's first element. */
  protected abstract String operationName();

  /** The XML inside the operation element. */
  protected String body(ConfigSource params) {
    return "";
  }

  /** The body's operation element: by default platformMsgs:operationName around body(params). */
  protected String operation(ConfigSource params, String messages) {
    // This default ignores messages; overrides receive the messages namespace URI.
    return "<platformMsgs:" + operationName() + ">" + body(params) + "</platformMsgs:" + operationName() + ">";
  }

  /** Whether the header carries the credentials; login carries them in its body. */
  protected boolean headerCredentials() {
    return true;
  }

  /** Writes the rows of a successful response. */
  protected abstract void readResponse(ConnectionContext context, Element response);

  @Override
  public String getName() {
    return operationName();
  }

  @Override
  public void execute(ConnectionContext context) {
    ConfigSource params = context.getParams();
    // nsversion falls back to NetsuiteConstants.VERSION_TAG and names both the namespaces and the
    // endpoint port.
    String version = StringUtils.valueOrDefault(params.get("nsversion"), NetsuiteConstants.VERSION_TAG);
    Document response = post(context, params, version, envelope(params, version));
    checkFaults(params, response);
    Element bodyElement = child(response.getDocumentElement(), "Body");
    // A reply with no Body, or with an empty Body, passes null to readResponse.
    readResponse(context, bodyElement == null ? null : firstChild(bodyElement));
  }

  /** The request: the envelope with the header and the operation element. */
  protected String envelope(ConfigSource params, String version) {
    // The version goes into each namespace URI, so all three platform prefixes share one version.
    String messages = "urn:messages_" + version + ".platform.webservices.netsuite.com";
    String core = "urn:core_" + version + ".platform.webservices.netsuite.com";
    return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
        + " xmlns:platformMsgs=\"" + messages + "\" xmlns:platformCore=\"" + core + "\""
        + " xmlns:platformCommon=\"urn:common_" + version + ".platform.webservices.netsuite.com\""
        + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
        + "<soapenv:Header>" + header(params) + "</soapenv:Header>"
        + "<soapenv:Body>" + operation(params, messages) + "</soapenv:Body></soapenv:Envelope>";
  }

  private String header(ConfigSource params) {
    StringBuilder sb = new StringBuilder();
    String account = params.get("accountid");
    if (!headerCredentials()) {
      // The credentials travel in the body.
    } else if (!StringUtils.isEmpty(params.get("tokenid")) && !StringUtils.isEmpty(params.get("consumerkey")) && !bearer(params)) {
      // Two random longs in unpadded hex give a nonce of up to 32 characters.
      String nonce = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
      String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
      String signature = tokenSignature(account, params.get("consumerkey"), params.get("tokenid"), nonce, timestamp,
          params.get("consumersecret"), params.get("tokensecret"));
      sb.append("<platformMsgs:tokenPassport>").append(element("platformCore:account", account))
          .append(element("platformCore:consumerKey", params.get("consumerkey")))
          .append(element("platformCore:token", params.get("tokenid")))
          .append(element("platformCore:nonce", nonce)).append(element("platformCore:timestamp", timestamp))
          .append("<platformCore:signature algorithm=\"HMAC-SHA256\">").append(signature)
          .append("</platformCore:signature></platformMsgs:tokenPassport>");
    } else if (!StringUtils.isEmpty(params.get("user")) && !StringUtils.isEmpty(params.get("password"))) {
      sb.append("<platformMsgs:passport>").append(passport(params)).append("</platformMsgs:passport>");
    }
    if (!StringUtils.isEmpty(params.get("applicationid"))) {
      sb.append("<platformMsgs:applicationInfo>").append(element("platformMsgs:applicationId", params.get("applicationid")))
          .append("</platformMsgs:applicationInfo>");
    }
    StringBuilder prefs = new StringBuilder();
    // Each pair is a parameter name and its preference element name. Values are lowercased, so
    // TRUE is written as true.
    for (String[] pref : new String[][] {{"warningAsError", "warningAsError"},
        {"disableMandatoryCustomFieldValidation", "disableMandatoryCustomFieldValidation"},
        {"ignoreReadOnlyFields", "ignoreReadOnlyFields"}, {"triggerworkflows", "runServerSuiteScriptAndTriggerWorkflows"}}) {
      if (!StringUtils.isEmpty(params.get(pref[0]))) {
        prefs.append(element("platformMsgs:" + pref[1], params.get(pref[0]).toLowerCase()));
      }
    }
    if (prefs.length() > 0) {
      sb.append("<platformMsgs:preferences>").append(prefs).append("</platformMsgs:preferences>");
    }
    // Either parameter opens searchPreferences, and bodyFieldsOnly is written before pageSize.
    if (!StringUtils.isEmpty(params.get("pagesize")) || !StringUtils.isEmpty(params.get("bodyfieldsonly"))) {
      sb.append("<platformMsgs:searchPreferences>");
      if (!StringUtils.isEmpty(params.get("bodyfieldsonly"))) {
        sb.append(element("platformMsgs:bodyFieldsOnly", params.get("bodyfieldsonly").toLowerCase()));
      }
      if (!StringUtils.isEmpty(params.get("pagesize"))) {
        sb.append(element("platformMsgs:pageSize", params.get("pagesize")));
      }
      sb.append("</platformMsgs:searchPreferences>");
    }
    return sb.toString();
  }

  /** The passport's fields: email, password, account and role. */
  protected static String passport(ConfigSource params) {
    String role = params.get("roleid");
    return element("platformCore:email", params.get("user")) + element("platformCore:password", params.get("password"))
        + element("platformCore:account", params.get("accountid"))
        + (StringUtils.isEmpty(role) ? "" : "<platformCore:role internalId=\"" + StringUtils.escapeXml(role) + "\"/>");
  }

  /** Base64 of HMAC-SHA256 over account&consumerKey&token&nonce&timestamp, keyed by the two secrets. */
  static String tokenSignature(String account, String consumerKey, String token, String nonce, String timestamp,
      String consumerSecret, String tokenSecret) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      // The key is the two secrets joined by &, and the base string joins the five values by & in
      // the order shown.
      mac.init(new SecretKeySpec((consumerSecret + "&" + tokenSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      String base = account + "&" + consumerKey + "&" + token + "&" + nonce + "&" + timestamp;
      return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    } catch (Exception e) {
      // Any JCA failure becomes a ConnectorException of kind OAuth.
      throw new ConnectorException("OAuth", ErrorMessages.CRYPTO_UNAVAILABLE_MESSAGE, e);
    }
  }

  protected static String element(String name, String value) {
    // A null value produces an empty element. The text is XML-escaped, but the name is not.
    return "<" + name + ">" + StringUtils.escapeXml(value == null ? "" : value) + "</" + name + ">";
  }

  private Document post(ConnectionContext context, ConfigSource params, String version, String envelope) {
    // The endpoint is webservicesurl followed by /services/NetSuitePort_ and the version.
    String url = params.get("webservicesurl") + "/services/NetSuitePort_" + version;
    try {
      java.util.Map<String, String> headers = new java.util.LinkedHashMap<String, String>();
      headers.put("Content-Type", "text/xml; charset=utf-8");
      headers.put("SOAPAction", operationName());
      // cookiename with cookievalue takes precedence over a cookies string. With neither, no
      // Cookie header is sent.
      if (!StringUtils.isEmpty(params.get("cookiename"))) {
        headers.put("Cookie", params.get("cookiename") + "=" + params.get("cookievalue"));
      } else if (!StringUtils.isEmpty(params.get("cookies"))) {
        headers.put("Cookie", params.get("cookies"));
      }
      // A bearer token goes into Authorization only when the header carries credentials.
      if (headerCredentials() && bearer(params)) {
        headers.put("Authorization", "Bearer " + params.get("tokenid"));
      }
      ResourceStream http = new ResourceStream("POST", url, headers, envelope.getBytes(StandardCharsets.UTF_8), context.getMetadata());
      int status = http.getStatus();
      for (String cookie : http.getHeaders("Set-Cookie")) {
        // Only the name=value part before the first semicolon of each Set-Cookie is kept.
        context.getParams().add("setcookie", cookie.split(";", 2)[0]);
      }
      responseText = http.getText();
      // An HTTP error whose text still contains an envelope is parsed, so its SOAP fault reaches
      // checkFaults. An empty reply, or an error without an envelope, fails here.
      if (responseText.isEmpty() || (status >= 400 && !responseText.contains("Envelope"))) {
        throw new ConnectorException("HTTP", "HTTP " + status + " from " + url);
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness lets getLocalName in child and writeFields match elements whatever
      // their prefix.
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(new ByteArrayInputStream(responseText.getBytes(StandardCharsets.UTF_8)));
    } catch (ConnectorException e) {
      // A ConnectorException passes through unwrapped. Any other exception is wrapped with its
      // message, or with toString when the message is null.
      throw e;
    } catch (Exception e) {
      throw new ConnectorException("HTTP", e.getMessage() == null ? e.toString() : e.getMessage(), e);
    }
  }

  /** An OAuth 2.0 access token (one without a token secret) goes in an Authorization header. */
  private static boolean bearer(ConfigSource params) {
    return !StringUtils.isEmpty(params.get("tokenid")) && StringUtils.isEmpty(params.get("tokensecret"));
  }

  /**
   * A fault named by the fault paths becomes a ConnectorException whose message holds the code and
   * the fault text. A text at a match path that contains its message is an error too.
   */
  private static void checkFaults(ConfigSource params, Document response) {
    XmlAttributes xml = new XmlAttributes();
    xml.setInput(response.getDocumentElement());
    String text = "", code = "";
    // The first fault string path that yields non-empty text wins. A null from select becomes "",
    // so the loop moves on to the next path.
    for (int i = 0; i < params.count("faultstringpath") && text.isEmpty(); i++) {
      text = StringUtils.valueOrDefault(select(xml, params.getValue("faultstringpath", i)), "");
    }
    for (int i = 0; i < params.count("faultcodepath") && code.isEmpty(); i++) {
      code = StringUtils.valueOrDefault(select(xml, params.getValue("faultcodepath", i)), "");
    }
    // Each match path is paired with the errormatchmessage at the same index. A match only fills
    // text when no fault string was found.
    for (int i = 0; i < params.count("errormatchpath"); i++) {
      String found = select(xml, params.getValue("errormatchpath", i));
      if (found != null && found.contains(params.getValue("errormatchmessage", i)) && text.isEmpty()) {
        text = found;
      }
    }
    if (!text.isEmpty() || !code.isEmpty()) {
      // With a code, the exception's kind is the code and the message reads code: text. Without
      // one, the kind is NetSuite and the message is the text alone.
      throw new ConnectorException(code.isEmpty() ? "NetSuite" : code, code.isEmpty() ? text : code + ": " + text);
    }
  }

  /** The text at a path like /Envelope/Body/Fault/detail/[1]/code ([n] the n-th child element), or null. */
  private static String select(XmlAttributes xml, String path) {
    try {
      xml.setXPath(path);
      return xml.getText().trim();
    } catch (IllegalArgumentException e) {
      // A path that setXPath or getText rejects with IllegalArgumentException reads as absent.
      return null;
    }
  }

  /** The first child element with the local name. */
  protected static Element child(Element parent, String localName) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Only local names are compared, so any namespace prefix matches.
      if (n instanceof Element && localName.equals(n.getLocalName())) {
        return (Element) n;
      }
    }
    return null;
  }

  protected static Element firstChild(Element parent) {
    return nthChild(parent, 1);
  }

  private static Element nthChild(Element parent, int index) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      // index is 1-based and counts element children only; text and comment nodes are skipped.
      if (n instanceof Element && --index == 0) {
        return (Element) n;
      }
    }
    return null;
  }

  /** Writes each child element's text as a column of the current row: platformCore:serverTime gives servertime. */
  protected static void writeFields(ConnectionContext context, Element parent, String prefix) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        Element e = (Element) n;
        // An element that has child elements but no name child is a group: its children are
        // written with the group's lowercased name and _ added to the prefix. An element with a
        // name child, such as a reference, is written as one column holding its whole text.
        if (child(e, "name") == null && firstChild(e) != null) {
          writeFields(context, e, prefix + e.getLocalName().toLowerCase() + "_");
        } else {
          // For example, <entity internalId="5"><name>Main</name></entity> under the prefix
          // record_ gives record_entity = Main and record_entity_internalid = 5.
          context.set(prefix + e.getLocalName().toLowerCase(), e.getTextContent().trim());
          if (e.hasAttribute("internalId")) {
            context.set(prefix + e.getLocalName().toLowerCase() + "_internalid", e.getAttribute("internalId"));
          }
        }
      }
    }
  }
}
