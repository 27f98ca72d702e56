/*
 * Checks that applying the FIPS settings turns on FIPS mode in both the crypto provider factory
 * and the shared crypto settings, and that a provider setting turns it off.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProviderMetadataTest {
    @Test
    void fipsSettingsReachTheCryptoProvider() {
        ProviderMetadata.applyFipsSettings();
        try {
            assertTrue(CryptoProviderFactory.isFipsMode());
            assertTrue(CryptoSettings.fipsMode);
        } finally {
            // This runs even when an assertion fails, so the FIPS state does not carry into later
            // tests.
            new ProviderSettings().applySetting("UseFIPSCompliantAPI=false");
        }
        assertFalse(CryptoProviderFactory.isFipsMode());
    }
}
