package MivoVel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
  private static final SecureRandom RANDOM = new SecureRandom();

  protected static String value(ConnectionContext context, String name) {
    String value = context.getParameter(name);
    return StringUtils.isEmpty(value) && context.getMetadata() != null ? context.getMetadata().getProperty(name) : value;
  }

  protected static NetsuiteAuthConfig auth(ConnectionContext context) {
    return new NetsuiteAuthConfig(context.getMetadata());
  }

  protected static String encode(String value) {
    try {
      return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    } catch (Exception e) {
      throw new ConnectorException("OAuth", e.toString(), e);
    }
  }

  /** POSTs a form and gives the response text; an HTTP error becomes a ConnectorException. */
  protected static String post(String url, String form, String authorization) {
    try {
      HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
      http.setRequestMethod("POST");
      http.setDoOutput(true);
      http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      http.setRequestProperty("Authorization", authorization);
      http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
      int status = http.getResponseCode();
      InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
      String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      if (status >= 400) {
        throw new ConnectorException("OAuth", "HTTP " + status + " from " + url + ": " + text);
      }
      return text;
    } catch (ConnectorException e) {
      throw e;
    } catch (Exception e) {
      throw new ConnectorException("OAuth", StringUtils.getMessage(e), e);
    }
  }

  /** An OAuth 1.0a Authorization header for a POST to url, with the extra oauth_ values given. */
  protected static String oauth1Header(ConnectionContext context, String url, String tokenSecret, Map<String, String> extra) {
    TreeMap<String, String> oauth = new TreeMap<String, String>(extra);
    oauth.put("oauth_consumer_key", value(context, "OAuthClientId"));
    oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
    oauth.put("oauth_signature_method", "HMAC-SHA256");
    oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    oauth.put("oauth_version", "1.0");
    StringBuilder base = new StringBuilder();
    for (Map.Entry<String, String> e : oauth.entrySet()) {
      base.append(base.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
    }
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      String key = encode(value(context, "OAuthClientSecret")) + "&" + encode(tokenSecret);
      mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
      String text = "POST&" + encode(url) + "&" + encode(base.toString());
      oauth.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    } catch (Exception e) {
      throw new ConnectorException("OAuth", ErrorMessages.CRYPTO_UNAVAILABLE_MESSAGE, e);
    }
    StringBuilder header = new StringBuilder("OAuth realm=\"" + encode(value(context, "AccountId")) + "\"");
    for (Map.Entry<String, String> e : oauth.entrySet()) {
      header.append(", ").append(e.getKey()).append("=\"").append(encode(e.getValue())).append('"');
    }
    return header.toString();
  }

  /** The OAuth 2.0 token request of a grant; its row holds oauthaccesstoken, oauthrefreshtoken, expiresin. */
  protected static void oauth2Token(ConnectionContext context, String form) {
    String client = value(context, "OAuthClientId") + ":" + value(context, "OAuthClientSecret");
    String json = post(auth(context).tokenUrl, form, "Basic " + Base64.getEncoder().encodeToString(client.getBytes(StandardCharsets.UTF_8)));
    context.set("oauthaccesstoken", field(json, "access_token"));
    context.set("oauthrefreshtoken", field(json, "refresh_token"));
    context.set("expiresin", field(json, "expires_in"));
    context.commit();
  }

  /** A value of a JSON object or of a form-encoded reply. */
  protected static String field(String text, String name) {
    Matcher m = Pattern.compile("(?:\"" + name + "\"\\s*:\\s*\"?|(?:^|&)" + name + "=)([^\"&,}]*)").matcher(text);
    return m.find() ? m.group(1).trim() : null;
  }
}
