/*
 * Builds an OAuth 1.0a Authorization header for one request. sign puts the oauth_ parameters and
 * the URL's query parameters into one sorted map and joins them into the signature base string
 * with the method and the bare URL. It keys an HMAC with both secrets, then writes only the oauth_
 * parameters, now with oauth_signature, into the header. The consumer and token values are read
 * from the request source on each call.
 */
package MivoVel;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with OAuth 1.0a: the consumer and token from the request's client_id,
 * client_secret, token and token_secret, the signature an HMAC over the method, URL and
 * parameters (query ones included).
 */
public class HmacSigner {
  private static final SecureRandom RANDOM = new SecureRandom();
  private final ConfigSource request;
  private String algorithm = "HMAC-SHA256";

  private HmacSigner(ConfigSource request) {
    this.request = request;
  }

  public static HmacSigner create(ConfigSource request) {
    return new HmacSigner(request);
  }

  public void setContext(ConnectionContext context) {
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  /** The Authorization value: OAuth and the oauth_ parameters with the signature. */
  public String sign(String method, String url) {
    TreeMap<String, String> oauth = new TreeMap<String, String>();
    oauth.put("oauth_consumer_key", request.get("client_id"));
    oauth.put("oauth_token", request.get("token"));
    // Two random 64-bit values in hex make the nonce, up to 32 hex digits long.
    oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
    oauth.put("oauth_signature_method", algorithm);
    oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    oauth.put("oauth_version", "1.0");
    // A separate copy, so query parameters enter the base string but never the header; a query
    // name equal to an oauth_ name replaces that value in the base string only.
    TreeMap<String, String> all = new TreeMap<String, String>(oauth);
    int q = url.indexOf('?');
    // Each pair is split at its first '=' and both sides are URL-decoded; a name without '=' gets
    // an empty value.
    for (String pair : q < 0 ? new String[0] : url.substring(q + 1).split("&")) {
      String[] kv = pair.split("=", 2);
      all.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    StringBuilder base = new StringBuilder();
    for (Map.Entry<String, String> e : all.entrySet()) {
      base.append(base.length() == 0 ? "" : "&").append(OAuthOperation.encode(e.getKey())).append('=').append(OAuthOperation.encode(e.getValue()));
    }
    // For example GET, the encoded URL without its query, and the encoded sorted pairs, joined by
    // '&'.
    String text = method + "&" + OAuthOperation.encode(q < 0 ? url : url.substring(0, q)) + "&" + OAuthOperation.encode(base.toString());
    // "HMAC-SHA256" becomes "HmacSHA256"; without a '-', indexOf gives -1 and the whole name
    // follows "Hmac".
    String mac = "Hmac" + algorithm.substring(algorithm.indexOf('-') + 1);
    try {
      Mac hmac = Mac.getInstance(mac);
      // The HMAC key is the encoded client secret and encoded token secret joined by '&'.
      String key = OAuthOperation.encode(request.get("client_secret")) + "&" + OAuthOperation.encode(request.get("token_secret"));
      hmac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), mac));
      oauth.put("oauth_signature", Base64.getEncoder().encodeToString(hmac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    } catch (Exception e) {
      throw new ConnectorException("OAuth", ErrorMessages.CRYPTO_UNAVAILABLE_MESSAGE, e);
    }
    StringBuilder header = new StringBuilder("OAuth ");
    for (Map.Entry<String, String> e : oauth.entrySet()) {
      // A length of 6 is just "OAuth ", so only the first entry goes in without a comma.
      header.append(header.length() == 6 ? "" : ",").append(e.getKey()).append("=\"").append(OAuthOperation.encode(e.getValue())).append('"');
    }
    return header.toString();
  }
}
