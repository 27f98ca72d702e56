/*
 * Checks an RSA key-transport class against fixed openssl outputs and against itself. It covers
 * PKCS#1 v1.5 and OAEP decryption, PSS and v1.5 signatures, and export and import of keys with and
 * without private parts. It also checks that wrong padding, oversized input, unknown hash names, a
 * forged type 1 block and a small modulus are refused. Test vectors come from the /crypto/
 * classpath folder.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import org.junit.jupiter.api.Test;

class RsaPkcs1KeyTransportTest {
    static final byte[] MSG = "hello openssl".getBytes();
    /**
     * This is the OAEP label the openssl ciphertexts were made with; decrypting with any other
     * label must fail.
     */
    static final byte[] LABEL = { 1, 2, 3, 4, 5 };

    static byte[] resource(String name) throws Exception {
        try (InputStream in = RsaPkcs1KeyTransportTest.class.getResourceAsStream("/crypto/" + name)) {
            // getResourceAsStream returns null for a missing resource, so a missing file fails
            // here with a NullPointerException.
            return in.readAllBytes();
        }
    }

    /** The 1024-bit key that openssl genpkey made (rsa.der, PKCS#8). */
    static RsaPkcs1KeyTransport opensslKey() throws Exception {
        // The JDK parses the PKCS#8 DER into the CRT components that importKeyParameters takes.
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(resource("rsa.der")));
        KeyParameters kp = new KeyParameters();
        BigInteger[] v = { k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient() };
        // BigInteger.toByteArray is big-endian two's complement, so a value whose top bit is set
        // carries an extra leading zero byte; importKeyParameters receives them in that form.
        kp.modulus = v[0].toByteArray(); kp.exponent = v[1].toByteArray(); kp.d = v[2].toByteArray(); kp.p = v[3].toByteArray();
        kp.q = v[4].toByteArray(); kp.dp = v[5].toByteArray(); kp.dq = v[6].toByteArray(); kp.inverseQ = v[7].toByteArray();
        RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport();
        rsa.importKeyParameters(kp);
        return rsa;
    }

    @Test
    void agreesWithOpenssl() throws Exception {
        RsaPkcs1KeyTransport rsa = opensslKey();
        // openssl pkeyutl -encrypt: PKCS#1 v1.5; OAEP SHA-256/MGF1 SHA-256 and OAEP SHA-1, both with label 0102030405
        assertArrayEquals(MSG, rsa.decrypt(resource("pkcs1.bin")));
        assertArrayEquals(MSG, rsa.decrypt(resource("oaep.bin"), true, LABEL, "SHA256", "SHA256"));
        // Passing null for both hash names must select SHA-1, which is what oaep1.bin was made
        // with.
        assertArrayEquals(MSG, rsa.decrypt(resource("oaep1.bin"), true, LABEL, null, null));
        // openssl dgst -sha256 -sigopt rsa_padding_mode:pss -sigopt rsa_pss_saltlen:32 -sign
        assertTrue(rsa.verify(new Sha256Digest().hash(MSG), "SHA256", resource("pss.sig"), true, "SHA256", 32));
        // PKCS#1 v1.5 signatures are deterministic: openssl pkeyutl -sign (no DigestInfo), dgst -ripemd160 -sign
        assertArrayEquals(resource("raw.sig"), rsa.sign(MSG));
        // The (Object) cast picks the overload that takes a hash name, so the message is hashed
        // with RIPEMD-160 and must match openssl's signature byte for byte.
        assertArrayEquals(resource("ripemd.sig"), rsa.sign(MSG, (Object) "RIPEMD160"));
    }

    @Test
    void generatedKeyRoundTrips() throws Exception {
        // Neither instance has a key imported at first; rsa's export shows it holds a key of its
        // own.
        RsaPkcs1KeyTransport rsa = new RsaPkcs1KeyTransport(), pub = new RsaPkcs1KeyTransport();
        KeyParameters kp = rsa.exportKeyParameters(false);
        assertNull(kp.d);
        assertNull(kp.p);
        assertNull(kp.inverseQ);
        // 128 bytes is a 1024-bit modulus.
        assertEquals(128, kp.modulus.length);
        assertNotNull(rsa.exportKeyParameters(true).p);
        pub.importKeyParameters(kp);
        // OAEP may use different hashes for the digest and the mask, but both sides must use the
        // same pair and label.
        assertArrayEquals(MSG, rsa.decrypt(pub.encrypt(MSG, true, LABEL, "SHA384", "SHA1"), true, LABEL, "SHA384", "SHA1"));
        assertArrayEquals(MSG, rsa.decrypt(pub.encrypt(MSG)));
        byte[] hash = new Sha1Digest().hash(MSG);
        // PSS over a 20-byte SHA-1 hash with a 20-byte salt. PSS output is randomized, so only
        // verify can check it.
        byte[] pss = rsa.sign(hash, "SHA1", true, "SHA1", 20);
        assertTrue(pub.verify(hash, "SHA1", pss, true, "SHA1", 20));
        // without a hash name, PSS hashes with the mask's hash
        assertTrue(pub.verify(hash, "SHA1", rsa.sign(hash, true, "SHA1", 20), true, "SHA1", 20));
        // The overloads that take a digest object are given the message, not a precomputed hash.
        assertTrue(pub.verify(MSG, new Md5Sha1Digest(), rsa.sign(MSG, new Md5Sha1Digest())));
        // A single flipped bit must make verify return false rather than throw.
        pss[5] ^= 1;
        assertFalse(pub.verify(hash, "SHA1", pss, true, "SHA1", 20));
        // A key with only modulus and exponents replaces one imported with primes entirely.
        RsaPkcs1KeyTransport other = opensslKey();
        KeyParameters nd = rsa.exportKeyParameters(true);
        nd.p = nd.q = nd.dp = nd.dq = nd.inverseQ = null;
        // other started with the openssl key, so decrypting pub's ciphertext works only if the
        // generated key's modulus and private exponent fully replaced it.
        other.importKeyParameters(nd);
        assertArrayEquals(MSG, other.decrypt(pub.encrypt(MSG)));
    }

    @Test
    void refusesBadPaddingSizesAndHashes() throws Exception {
        RsaPkcs1KeyTransport rsa = opensslKey();
        // v1.5 ciphertext decrypted as OAEP, OAEP with the wrong label, and OAEP ciphertext
        // decrypted as v1.5 must each fail.
        assertThrows(CryptoException.class, () -> rsa.decrypt(resource("pkcs1.bin"), true));
        assertThrows(CryptoException.class, () -> rsa.decrypt(resource("oaep.bin"), true, new byte[] { 9 }, "SHA256", "SHA256"));
        assertThrows(CryptoException.class, () -> rsa.decrypt(resource("oaep.bin")));
        // v1.5 padding takes at least 11 bytes, so a 128-byte modulus carries at most 117 bytes
        // and 118 is refused.
        assertThrows(CryptoException.class, () -> rsa.encrypt(new byte[128 - 10]));
        // OAEP with SHA-256 carries at most 128 - 2*32 - 2 = 62 bytes, so 63 is refused.
        assertThrows(CryptoException.class, () -> rsa.encrypt(new byte[128 - 2 * 32 - 1], true, null, "SHA256", "SHA256"));
        assertThrows(CryptoException.class, () -> rsa.sign(MSG, (Object) "SHA999"));
        // An unknown mask generation hash is refused, not replaced by SHA-1.
        byte[] hash = new Sha256Digest().hash(MSG);
        assertThrows(CryptoException.class, () -> rsa.encrypt(MSG, true, LABEL, "SHA256", "SHA999"));
        assertThrows(CryptoException.class, () -> rsa.sign(hash, "SHA256", true, "SHA999", 32));
        assertThrows(CryptoException.class, () -> rsa.verify(hash, "SHA256", resource("pss.sig"), true, "SHA999", 32));
        // A PKCS #1 block of type 1 (a signature's) is not an encryption block.
        KeyParameters pub = rsa.exportKeyParameters(false);
        // Builds a type 1 block by hand: 0x01, 0xFF filler, a 0x00 separator, then the message. At
        // 127 bytes it fills the 128-byte modulus after a leading zero.
        byte[] em = new byte[127];
        java.util.Arrays.fill(em, (byte) 0xff);
        em[0] = 1;
        em[126 - MSG.length] = 0;
        System.arraycopy(MSG, 0, em, 127 - MSG.length, MSG.length);
        // A raw modPow with the public exponent yields a ciphertext that decrypts to this
        // well-formed signature-type block.
        byte[] type1 = new BigInteger(1, em).modPow(new BigInteger(1, pub.exponent), new BigInteger(1, pub.modulus)).toByteArray();
        assertThrows(CryptoException.class, () -> rsa.decrypt(type1));
        KeyParameters small = new KeyParameters();
        // The next prime above 2^255 gives a modulus of about 256 bits; with true passed to the
        // constructor, importing it throws.
        small.modulus = BigInteger.ONE.shiftLeft(255).nextProbablePrime().toByteArray();
        small.exponent = new byte[] { 3 };
        assertThrows(CryptoException.class, () -> new RsaPkcs1KeyTransport(true).importKeyParameters(small));
    }
}
