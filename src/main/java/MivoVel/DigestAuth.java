package MivoVel;

/**
 * Helper class to compute the MD5 digest used for HTTP Digest
 * Authentication.
 */
class DigestAuth {

  //--------------------------------------------------------------------------
  //Instance Data
  //--------------------------------------------------------------------------
  private String realm     = "";
  private String qop       = "";
  private String nonce     = "";
  private String opaque    = "";
  private String algorithm = "";
  private String cnonce    = "";
  private int nonceCount   = 0;

  private String username = "";
  private String password = "";

  private String uri         = "";
  private String method      = "";
  private byte[] entityBody  = new byte[0];

  //--------------------------------------------------------------------------

  /**
   * Resets the state of the parser
   */
  public void reset() {
    realm     = "";
    qop       = "";
    nonce     = "";
    opaque    = "";
    // The field initializer leaves algorithm empty, but the constructor runs clear() and then
    // reset(), so a new instance starts with "MD5".
    algorithm = "MD5";
    cnonce    = "";
    nonceCount = 0;
  }

  /**
   * Resets the parser
   */
  public void clear() {
    reset();

    username = "";
    password = "";

    uri      = "";
    method  = "";
    entityBody = new byte[0];
  }

  /**
   * DigestAuth constructor
   */
  public DigestAuth() {
    clear();
  }

  /**
   * Sets the username and password with which to authenticate.
   */
  public void setCredentials(String username, String password) {
    this.username = username;
    this.password = password;
  }

  /**
   * Sets the current request
   */
  public void setRequest(String method, String uri, byte[] entityBody) {
    this.method = method;
    this.uri = uri;
    this.entityBody = entityBody;
    if (this.entityBody == null)
      this.entityBody = new byte[0];
  }

  /**
   * Parse the Authorization challenge response from the server.
   * Sets the default value for the algorithm if one is not provided.
   */
  public void parseChallenge(String challenge) {
    // Clears every value from the previous challenge, cnonce included. A challenge that omits a
    // parameter therefore leaves it empty.
    reset();
    qop       = extractParam(challenge, "qop");
    algorithm = extractParam(challenge, "algorithm");
    // A challenge without an algorithm parameter is treated as plain MD5.
    if (algorithm.length() == 0)
      algorithm = "MD5";

    realm     = extractParam(challenge, "realm");
    nonce     = extractParam(challenge, "nonce");
    opaque    = extractParam(challenge, "opaque");

    //A comma-separated list is possible.  We only support
    //"auth" and "auth-int"; the first one listed is used.
    if (qop.length() > 0) {
      String[] qops = TextUtil.split(qop, ",", true);
      // Keeps the first supported entry in the list. For example, "auth-int,auth" keeps
      // "auth-int". A list with neither value leaves qop empty, so the digest and header are built
      // without qop.
      qop = "";
      for(int i=0;i<qops.length;i++) {
        if (qops[i].equals("auth") || qops[i].equals("auth-int")) {
          qop = qops[i];
          break;
        }
      }
    }

    //If we have not yet generated a cnonce, then do so.
    if (qop.length() > 0 && !cnonce.startsWith("*")) {
      // reset() has just emptied cnonce, so a fresh cnonce is built for every challenge that has a
      // usable qop. It hashes the challenge fields together with the current time.
      cnonce = qop + algorithm + realm + nonce + opaque + System.currentTimeMillis();
      cnonce = DigestAuth.hashHex(6, cnonce);
      // buildHeader pre-increments this, so the first header after a challenge sends a count of 1.
      nonceCount = 0;
    }
  }

  /**
   * Computes the correct digest for the given request
   */
  public String computeResponse() {
    int algOption = -1;
    // A leading "*" on cnonce is a marker and is never part of the value that gets hashed or sent.
    String cn = cnonce;
    if (cn.startsWith("*"))
      cn = cn.substring(1);

    //Compute KD(H(A1), nonce:HA2)
    //Compute A1
    String A1 = "";

    if (algorithm.startsWith("MD5")) {
      algOption  = 6;
      A1 = username + ":" + realm + ":" + password;
      // For MD5-sess, A1 becomes H(username:realm:password):nonce:cnonce.
      if (algorithm.equals("MD5-sess"))
        A1 = DigestAuth.hashHex(algOption, A1) + ":" + nonce + ":" + cn;
    }
    //Compute A2
    String A2 = method + ":" + uri;
    // auth-int also covers the entity body. setRequest replaces a null body with an empty array,
    // so this never sees null.
    if (qop.equalsIgnoreCase("auth-int"))
      A2 += ":" + DigestAuth.hashHex(algOption, TextUtil.bytesToString(entityBody));

    //Compute H(A2)
    //Compute HA2
    String HA2 = DigestAuth.hashHex(algOption, A2);

    //Compute KD(H(A1), digest-uri-value)
    String unhashed = nonce + ":";
    if (qop.length() > 0) {
      // With a qop, the hashed string is nonce:nc:cnonce:qop:HA2. Without one, it is just
      // nonce:HA2.
      String nc = TextUtil.bytesToString(TextUtil.transform(8, TextUtil.intToBytes(nonceCount, 4)));
      unhashed += nc + ":" + cn + ":" + qop + ":";
    }
    unhashed += HA2;
    // The response is H(H(A1):unhashed).
    String response = DigestAuth.hashHexPair(algOption, DigestAuth.hashHex(algOption, A1), unhashed);

    return response;
  }

  /**
   * Builds the header that should be sent to the server.
   */
  public String buildHeader() {
    // An empty result means there is not enough to build a header: no credentials have been set,
    // or no challenge has been parsed yet.
    if (username.length() == 0)
      return "";
    if (nonce.length() == 0)
      return "";

    StringBuffer sb = new StringBuffer("Digest username=\"" + username + "\"");
    sb.append(", realm=\"" + realm + "\"");
    if (qop.length() > 0)
      sb.append(", qop=\"" + qop + "\"");
    sb.append(", algorithm=\"" + algorithm + "\"");
    sb.append(", uri=\"" + uri + "\"");
    sb.append(", nonce=\"" + nonce + "\"");

    // The count is incremented before computeResponse() runs, so the nc in the header matches the
    // nc that is hashed.
    if (qop.length() > 0) {
      byte[] nc = TextUtil.transform(8, TextUtil.intToBytes(++nonceCount, 4));
      sb.append(", nc=" + TextUtil.bytesToString(nc));

      String cn = cnonce;
      if (cn.startsWith("*"))
        cn = cn.substring(1);

      sb.append(", cnonce=\"" + cn + "\"");
    }

    String response = computeResponse();
    sb.append(", response=\"" + response + "\"");
    // Opaque is echoed back only when the server sent one.
    if (opaque.length() > 0)
      sb.append(", opaque=\"" + opaque + "\"");

    return sb.toString();
  }

  //--------------------------------------------------------------------------

  /**
   * Finds the value of the specified parameter, taking into account that there
   * may be embedded parameters in the list separated with commas.
   */
  private static String extractParam(String header, String paramName) {
    // valEnd remains -1 until the first unquoted comma is found;
    // otherwise the end of the string is used.
    int paramStart = header.indexOf(paramName + "=");
    // If no unquoted comma is found, valEnd stays -1.
    int valStart   = -1;
    int valEnd     = -1;
    int inQuote    = 0;

    if (paramStart == -1)
      return "";

    // Valid syntax is:  Name="Value"
    // Position the index to point to the first character of the Value.
    // Once we find the index of the end of the value, or the end, we've
    // got what we came for.
    valStart = paramStart + paramName.length() + 1;
    if (header.charAt(valStart) == '"')
      valStart = valStart + ++inQuote;

    for(int i=valStart;valEnd == -1 && i < header.length();i++) {
      switch (header.charAt(i)) {
        case '"':
          // The closing quote brings inQuote back to 0, so the next comma ends the value.
          inQuote--;
          break;
        case ',':
          // Only a comma outside quotes ends the value, and the end then moves back over a closing
          // quote. For realm="abc", nonce=... the result is abc.
          if (inQuote == 0)
            valEnd = i;
          // If we have something like:
          // Realm="", Maybe
          // We might as well shorten it a little.
          if (valEnd > 0) // sanity check
            if (header.charAt(valEnd - 1) == '"')
              valEnd--;
          break;
        default:
          // Do nothing for other characters.
      }
    }
    // With no comma after it, the last character is dropped. This is the closing quote of a quoted
    // final parameter.
    if (valEnd == -1)
      valEnd = header.endsWith("\"") ? header.length() - 1 : header.length();

    return header.substring(valStart, valEnd);
  }

  //--------------------------------------------------------------------------

  /**
   * Computes the hash of a message using the specified digest.
   */
  private static String hashHex(int alg, String message) {
    return TextUtil.bytesToString(TextUtil.transform(8, TextUtil.transform(alg, TextUtil.stringToBytes(message))));
  }

  /**
   * Computes the hash of the arguments using the specified digest.
   */
  private static String hashHexPair(int alg, String a, String b) {
    return DigestAuth.hashHex(alg, a + ":" + b);
  }

  //--------------------------------------------------------------------------

} //end DigestAuth.java
