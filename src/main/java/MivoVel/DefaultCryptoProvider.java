/*
 * Maps algorithm names and OIDs to crypto objects. Hashes come from CryptoUtils.hashForName, and
 * their MessageDigest is rebuilt on the provider field when one is set. Signer and verifier OIDs
 * go through the oids pairs to that same digest path. AES OIDs become an Aes256Cipher whose key
 * size and mode come from the last arc, the RSA key OID gives an RsaPkcs1KeyTransport, and MACs
 * come from javax.crypto.Mac. Any lookup that fails is turned into a CryptoException naming the
 * algorithm or OID.
 */
package MivoVel;

import java.security.MessageDigest;
import java.security.Provider;
import javax.crypto.Mac;

/**
 * Makes hashes, MACs, AES ciphers and RSA key pairs, with the JDK's providers unless a JCA provider
 * is set.
 */
class DefaultCryptoProvider extends CryptoProviderFactory {
    /** Hash and RSA signature OIDs with their hash names. */
    private static final String[] oids = { "1.2.840.113549.2.2", "MD2", "1.2.840.113549.2.5", "MD5", "1.3.14.3.2.26", "SHA1",
        "2.16.840.1.101.3.4.2.4", "SHA224", "2.16.840.1.101.3.4.2.1", "SHA256", "2.16.840.1.101.3.4.2.2", "SHA384",
        "2.16.840.1.101.3.4.2.3", "SHA512", "2.16.840.1.101.3.4.2.7", "SHA3-224", "2.16.840.1.101.3.4.2.8", "SHA3-256",
        "1.3.36.3.2.1", "RIPEMD160", "1.2.840.113549.1.1.2", "MD2", "1.2.840.113549.1.1.4", "MD5", "1.2.840.113549.1.1.5", "SHA1",
        "1.2.840.113549.1.1.14", "SHA224", "1.2.840.113549.1.1.11", "SHA256", "1.2.840.113549.1.1.12", "SHA384",
        "1.2.840.113549.1.1.13", "SHA512" };
    private static final String aesOid = "2.16.840.1.101.3.4.1.";

    /** The JCA provider used, or null for the JDK's. */
    protected Provider provider;

    public String getName() {
        // With no provider set, the fixed label is returned instead of a provider name.
        return provider == null ? "Default Crypto Provider" : provider.getName();
    }

    protected Digest digest(String name) throws CryptoException {
        Digest d = CryptoUtils.hashForName(name);
        if (provider != null) {
            try {
                // Keeps the algorithm name chosen by hashForName but asks the given provider for
                // it, so any exception there becomes an unsupported-hash CryptoException.
                d.md = MessageDigest.getInstance(d.md.getAlgorithm(), provider);
            } catch (Exception x) {
                throw new CryptoException("Unsupported hash: " + name);
            }
        }
        return d;
    }

    public HashAlgorithm createDigest(String name) throws CryptoException {
        return digest(name);
    }

    /**
     * The hash of a hash OID or of an RSA signature OID.
     */
    public Digest createSigner(String oid) throws CryptoException {
        // The array alternates OID and hash name, hence the step of 2; hash OIDs and RSA signature
        // OIDs both resolve to a hash name, and the first match wins.
        for (int i = 0; i < oids.length; i += 2) {
            if (oids[i].equals(oid)) {
                return digest(oids[i + 1]);
            }
        }
        throw new CryptoException("Unsupported algorithm: " + oid);
    }

    public Digest createVerifier(String oid) throws CryptoException {
        // Verification uses exactly the same digest lookup as signing.
        return createSigner(oid);
    }

    /**
     * AES by OID: 128, 192 or 256 bits in ECB, CBC, OFB or CFB mode.
     */
    public CipherAlgorithm createCipher(String oid) throws CryptoException {
        // n is the last arc after the AES prefix, kept to at most two characters; a wrong prefix
        // leaves n at 0, which the next check rejects.
        int n = oid.startsWith(aesOid) && oid.length() - aesOid.length() <= 2 ? Integer.parseInt(oid.substring(aesOid.length())) : 0;
        // Only arcs 1-4, 21-24 and 41-44 pass; for example 42 passes, while 25 fails because 25 %
        // 20 is 5.
        if (n % 20 < 1 || n % 20 > 4 || n > 44) {
            throw new CryptoException("Unsupported cipher: " + oid);
        }
        Aes256Cipher cipher = new Aes256Cipher();
        // n / 20 selects the key size: 0 gives 128, 1 gives 192 and 2 gives 256 bits, so arc 42
        // gives 256.
        cipher.keySize = 128 + 64 * (n / 20);
        // n % 20 (1 to 4) picks the mode value 0, 2, 1 or 3; slot 0 is never reached after the
        // check above.
        cipher.cipherMode = new int[] { 0, 2, 1, 3, 4 }[n % 20];
        return cipher;
    }

    public KeyPairAlgorithm createKeyPairGenerator(String oid) throws CryptoException {
        // Only the RSA key OID 1.2.840.113549.1.1.1 is accepted.
        if (!"1.2.840.113549.1.1.1".equals(oid)) {
            throw new CryptoException("Unsupported key algorithm: " + oid);
        }
        return new RsaPkcs1KeyTransport();
    }

    public BlockCipher createMac(String algorithm) throws CryptoException {
        try {
            // Any failure from Mac.getInstance surfaces as a CryptoException naming the MAC.
            return new BlockCipher(provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider));
        } catch (Exception x) {
            throw new CryptoException("Unsupported MAC: " + algorithm);
        }
    }
}
