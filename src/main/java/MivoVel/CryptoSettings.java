package MivoVel;

/**
 * Process-wide crypto settings: whether only FIPS-approved providers are used.
 */
public class CryptoSettings {
  public static boolean fipsMode;
}
