/*
 * Builds and sends OAuth token requests, and at connect time loads, renews and saves tokens.
 * Settings come through value, which prefers a request parameter over the connection property of
 * the same name. oauth1Header signs with HMAC-SHA256 over the sorted oauth_ values. post sends a
 * form and turns HTTP errors into ConnectorException, and oauth2Token sends the client credentials
 * as Basic auth and puts the reply's fields in the context row. initiate holds a file lock while
 * it reads the saved tokens, runs a refresh or access-token grant when needed and writes the
 * tokens back.
 */
package MivoVel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A step of the OAuth flow against the account's endpoints (NetsuiteAuthConfig): OAuth 1.0a
 * request and access tokens signed with HMAC-SHA256, or the OAuth 2.0 authorization code and
 * refresh grants. Settings come from the parameters, else the connection properties
 * (OAuthClientId, OAuthClientSecret, CallbackURL, OAuthVerifier, OAuthAccessToken,
 * OAuthAccessTokenSecret, OAuthRefreshToken, Scope, State, AccountId).
 */
public abstract class OAuthOperation implements RecordListener {
  /**
   * One generator shared by every call, used only for nonces.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  protected static String value(ConnectionContext context, String name) {
    String value = context.getParameter(name);
    // An empty or absent parameter falls back to the property; with no metadata the parameter's
    // own value, even empty, is returned.
    return StringUtils.isEmpty(value) && context.getMetadata() != null ? context.getMetadata().getProperty(name) : value;
  }

  protected static NetsuiteAuthConfig auth(ConnectionContext context) {
    return new NetsuiteAuthConfig(context.getMetadata());
  }

  protected static String encode(String value) {
    try {
      // URLEncoder gives form encoding, and the replacements turn it into percent encoding: "a
      // b*~" becomes "a%20b%2A~". Null encodes as an empty string.
      return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    } catch (Exception e) {
      throw new ConnectorException("OAuth", e.toString(), e);
    }
  }

  /** POSTs a form and gives the response text; an HTTP error becomes a ConnectorException. */
  protected static String post(ConnectionContext context, String url, String form, String authorization) {
    try {
      java.util.Map<String, String> headers = new java.util.LinkedHashMap<String, String>();
      headers.put("Content-Type", "application/x-www-form-urlencoded");
      headers.put("Authorization", authorization);
      ResourceStream http = new ResourceStream("POST", url, headers, form.getBytes(StandardCharsets.UTF_8), context.getMetadata());
      // The reply body goes into the message so the server's error text is kept.
      if (http.getStatus() >= 400) {
        throw new ConnectorException("OAuth", "HTTP " + http.getStatus() + " from " + url + ": " + http.getText());
      }
      return http.getText();
    } catch (ConnectorException e) {
      // Rethrown as is, so the HTTP error above is not wrapped a second time.
      throw e;
    } catch (Exception e) {
      throw new ConnectorException("OAuth", StringUtils.getMessage(e), e);
    }
  }

  /** An OAuth 1.0a Authorization header for a POST to url, with the extra oauth_ values given. */
  protected static String oauth1Header(ConnectionContext context, String url, String tokenSecret, Map<String, String> extra) {
    // The TreeMap copy leaves the caller's map untouched and keeps keys sorted, the order the
    // signature base string needs.
    TreeMap<String, String> oauth = new TreeMap<String, String>(extra);
    oauth.put("oauth_consumer_key", value(context, "OAuthClientId"));
    // Two random longs in hex, up to 32 characters.
    oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
    oauth.put("oauth_signature_method", "HMAC-SHA256");
    // Seconds since the epoch, not milliseconds.
    oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    oauth.put("oauth_version", "1.0");
    StringBuilder base = new StringBuilder();
    for (Map.Entry<String, String> e : oauth.entrySet()) {
      base.append(base.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
    }
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      // The key is the encoded client secret and token secret joined by "&". A null token secret
      // encodes as empty, so the key then ends in "&".
      String key = encode(value(context, "OAuthClientSecret")) + "&" + encode(tokenSecret);
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      // Each part is encoded again, so "=" and "&" inside the parameter string appear as %3D and
      // %26.
      String text = "POST&" + encode(url) + "&" + encode(base.toString());
      // Added only after signing, so it is not part of its own base string but still appears in
      // the header.
      oauth.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    } catch (Exception e) {
      throw new ConnectorException("OAuth", ErrorMessages.CRYPTO_UNAVAILABLE_MESSAGE, e);
    }
    // The realm is the encoded AccountId. Every oauth_ value then follows in sorted order as
    // key="value".
    StringBuilder header = new StringBuilder("OAuth realm=\"" + encode(value(context, "AccountId")) + "\"");
    for (Map.Entry<String, String> e : oauth.entrySet()) {
      header.append(", ").append(e.getKey()).append("=\"").append(encode(e.getValue())).append('"');
    }
    return header.toString();
  }

  /** The OAuth 2.0 token request of a grant; its row holds oauthaccesstoken, oauthrefreshtoken, expiresin. */
  protected static void oauth2Token(ConnectionContext context, String form) {
    String client = value(context, "OAuthClientId") + ":" + value(context, "OAuthClientSecret");
    String json = post(context, auth(context).tokenUrl, form, "Basic " + Base64.getEncoder().encodeToString(client.getBytes(StandardCharsets.UTF_8)));
    // field gives null for a member missing from the reply, so such a value is set to null.
    context.set("oauthaccesstoken", field(json, "access_token"));
    context.set("oauthrefreshtoken", field(json, "refresh_token"));
    context.set("expiresin", field(json, "expires_in"));
    context.commit();
  }

  /**
   * InitiateOAuth at connect. With GETANDREFRESH or REFRESH the tokens kept in the
   * OAuthSettingsLocation file replace the given ones; a missing or expired access token is
   * refreshed with the refresh token (GETANDREFRESH without one trades OAuthVerifier), and the
   * tokens are written back to the file.
   */
  public static void initiate(ConnectionContext context) {
    ConnectionProperties connection = context.getMetadata();
    // With no InitiateOAuth property the mode is OFF, and nothing is read or written.
    String mode = StringUtils.valueOrDefault(connection.getProperty("InitiateOAuth"), "OFF");
    if ("OFF".equalsIgnoreCase(mode)) {
      return;
    }
    String path = ConnectionProperties.resolvePath(StringUtils.valueOrDefault(connection.getProperty("OAuthSettingsLocation"),
        "%APPDATA%\\ExampleVendor\\NetSuite Data Provider\\OAuthSettings.txt"));
    // The four properties copied from the settings file into the connection and written back to
    // it.
    String[] names = {"OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp"};
    LockingFileStore store = new LockingFileStore(path);
    try {
      // The lock is held from the read through the write, and the finally below releases it even
      // when a grant fails.
      store.acquireLock(path, 30);
      try {
        java.util.Properties saved = new java.util.Properties();
        String text = store.read(path);
        // A null read is loaded as empty text, so no saved values apply.
        saved.load(new java.io.StringReader(text == null ? "" : text));
        for (String name : names) {
          // Only non-empty saved values replace the connection's values.
          if (!StringUtils.isEmpty(saved.getProperty(name))) {
            connection.set(name, saved.getProperty(name));
          }
        }
        long expiresIn = StringUtils.parseInt(connection.getProperty("OAuthExpiresIn"), 0);
        long since = System.currentTimeMillis() - Long.parseLong(StringUtils.valueOrDefault(connection.getProperty("OAuthTokenTimestamp"), "0"));
        // OAuthExpiresIn is in seconds and the timestamp in milliseconds. For example, an expiry
        // of 3600 and a timestamp 3,700,000 ms old give 3,700,000 >= 3,600,000, so the token is
        // renewed. An expiry of 0 never counts as expired, so then only an empty token leads to a
        // grant.
        if (StringUtils.isEmpty(connection.getProperty("OAuthAccessToken")) || expiresIn > 0 && since >= expiresIn * 1000) {
          // A refresh token is used in either mode. The verifier exchange runs only in
          // GETANDREFRESH, so REFRESH without a refresh token fails below.
          OAuthOperation grant = !StringUtils.isEmpty(connection.getProperty("OAuthRefreshToken")) ? new RefreshOAuthAccessTokenOperation()
              : "GETANDREFRESH".equalsIgnoreCase(mode) && !StringUtils.isEmpty(connection.getProperty("OAuthVerifier")) ? new GetOAuthAccessTokenOperation() : null;
          if (grant == null) {
            throw new ConnectorException("OAuth", "No OAuth access token: give OAuthRefreshToken, or OAuthVerifier with InitiateOAuth=GETANDREFRESH.");
          }
          ConfigSource row = context.runCollecting(grant, new ConfigSource()).get(0);
          connection.set("OAuthAccessToken", row.get("oauthaccesstoken"));
          // A reply without a new refresh token keeps the current one.
          connection.set("OAuthRefreshToken", StringUtils.valueOrDefault(row.get("oauthrefreshtoken"), connection.getProperty("OAuthRefreshToken")));
          connection.set("OAuthExpiresIn", row.get("expiresin"));
          connection.set("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
        }
        for (String name : names) {
          // Missing values are written as empty strings, which the load step above skips.
          saved.setProperty(name, StringUtils.valueOrDefault(connection.getProperty(name), ""));
        }
        java.io.StringWriter out = new java.io.StringWriter();
        saved.store(out, null);
        store.write(path, out.toString());
      } finally {
        store.releaseLock(path);
      }
    } catch (ConnectorException e) {
      // Other failures, such as an unparsable OAuthTokenTimestamp, are wrapped with the file path.
      throw e;
    } catch (Exception e) {
      throw new ConnectorException("OAuth", "Unable to use the OAuth settings file " + path + ": " + StringUtils.getMessage(e), e);
    }
  }

  /** A value of a JSON object or of a form-encoded reply. */
  protected static String field(String text, String name) {
    // Matches "name": with an optional opening quote, or name= at the start or after "&". The
    // value runs up to the next quote, &, comma or }. {"expires_in": 3600} gives "3600". For
    // oauth_token, "oauth_token=ab&oauth_token_secret=cd" gives "ab", since "=" must follow the
    // name directly.
    Matcher m = Pattern.compile("(?:\"" + name + "\"\\s*:\\s*\"?|(?:^|&)" + name + "=)([^\"&,}]*)").matcher(text);
    // Only the first match is used, trimmed; null when there is none.
    return m.find() ? m.group(1).trim() : null;
  }
}
