package MivoVel;

/**
 * Applies a "Name=value" setting process-wide. UseFIPSCompliantAPI switches the crypto settings
 * and CryptoProviderFactory's default provider to FIPS mode.
 */
public class ProviderSettings {
  public void applySetting(String setting) {
    int eq = setting.indexOf('=');
    if (eq > 0 && "UseFIPSCompliantAPI".equalsIgnoreCase(setting.substring(0, eq).trim())) {
      CryptoSettings.fipsMode = "true".equalsIgnoreCase(setting.substring(eq + 1).trim());
      CryptoProviderFactory.setFipsMode(CryptoSettings.fipsMode);
    }
  }
}
