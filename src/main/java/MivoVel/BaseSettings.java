package MivoVel;

/**
 * Cipher settings: the key strengths, in bits, of the high, medium and low tiers.
 */
public class BaseSettings {
  protected int highStrength;
  protected int mediumStrength;
  protected int lowStrength;
}
