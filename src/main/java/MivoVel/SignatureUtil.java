package MivoVel;

/**
 * Request signing.
 */
public class SignatureUtil {
  /** The Authorization value of a request signed by the signer. */
  public static String sign(HmacSigner signer, String method, String url) {
    return signer.sign(method, url);
  }
}
