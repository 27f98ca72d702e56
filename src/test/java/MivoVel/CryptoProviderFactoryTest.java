/*
 * Tests provider selection in CryptoProviderFactory, whose default provider and FIPS mode are
 * static and shared, so the steps must run in order. A provider is chosen by name, FIPS mode is
 * switched on, and choosing a provider again resets it. Later calls then make signers, ciphers and
 * an HMAC from the default provider. The second test checks KeyHolder key factories under the
 * static CryptoSettings.fipsMode flag.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.security.NoSuchProviderException;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class CryptoProviderFactoryTest {
    @Test
    void selectsProvidersByNameAndFipsMode() throws Exception {
        CryptoProviderFactory.setDefaultProvider("SUN");
        assertEquals("SUN", CryptoProviderFactory.getDefaultProvider().getName());
        // Digests come from the chosen provider, so the SUN name shows up on the underlying
        // MessageDigest.
        assertEquals("SUN", CryptoProviderFactory.getDefaultProvider().createDigest("SHA-256").md.getProvider().getName());
        // An unknown provider name is refused with code 202.
        TlsProtocolException x = assertThrows(TlsProtocolException.class, () -> CryptoProviderFactory.setDefaultProvider("NoSuchProvider"));
        assertEquals(202, x.getCode());
        CryptoProviderFactory.setFipsMode(true);
        assertTrue(CryptoProviderFactory.isFipsMode());
        // While FIPS mode is on, this signer OID is refused.
        assertThrows(CryptoException.class, () -> CryptoProviderFactory.getDefaultProvider().createSigner("1.2.840.113549.1.1.4"));
        // Choosing the default provider again clears FIPS mode, so the calls below run with it
        // off.
        CryptoProviderFactory.setDefaultProvider("");
        assertFalse(CryptoProviderFactory.isFipsMode());
        CryptoProviderFactory p = CryptoProviderFactory.getDefaultProvider();
        assertInstanceOf(Sha256Digest.class, p.createSigner("1.2.840.113549.1.1.11"));
        assertEquals(192, ((Aes256Cipher) p.createCipher("2.16.840.1.101.3.4.1.22")).keySize);
        // This cipher OID is not supported and throws CryptoException.
        assertThrows(CryptoException.class, () -> p.createCipher("2.16.840.1.101.3.4.1.46"));
        // printf abc | openssl dgst -sha256 -hmac key
        BlockCipher mac = CryptoProviderFactory.createProvider(3).createMac("HmacSHA256");
        mac.setKey("key".getBytes());
        assertEquals("9c196e32dc0175f86f4b1cb89289d6619de6bee699e4c378e68309ed97a1a6ab", HexFormat.of().formatHex(mac.hash("abc".getBytes())));
    }

    @Test
    void fipsKeyFactoryNeedsBcFips() throws Exception {
        assertEquals("SunRsaSign", KeyHolder.getKeyFactory("RSA", "SunRsaSign").getProvider().getName());
        CryptoSettings.fipsMode = true;
        try {
            // With FIPS on, asking for a named non-FIPS provider throws instead of falling back.
            assertThrows(NoSuchProviderException.class, () -> KeyHolder.getKeyFactory("RSA", "SunRsaSign"));
        } finally {
            // The flag is static, so it is reset here to keep FIPS mode from leaking into other
            // tests.
            CryptoSettings.fipsMode = false;
        }
    }
}
