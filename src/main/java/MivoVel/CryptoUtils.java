package MivoVel;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Hash lookup, byte conversion, randomness, key sizes and primes for the key algorithms.
 */
class CryptoUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * Accepts names such as "SHA256", "sha-256", "MD5SHA1" or "SHA3-256".
     */
    static Digest hashForName(String name) throws CryptoException {
        switch (name.toUpperCase().replace("-", "").replace("_", "")) {
            case "MD2": return new Md2Digest();
            case "MD5": return new Md5Digest();
            case "SHA": case "SHA1": return new Sha1Digest();
            case "SHA224": return new Sha224Digest();
            case "SHA256": return new Sha256Digest();
            case "SHA384": return new Sha384Digest();
            case "SHA512": return new Sha512Digest();
            case "MD5SHA1": return new Md5Sha1Digest();
            case "RIPEMD160": return new Ripemd160Digest();
            case "SHA3224": return new SearchOptions();
            case "SHA3256": return new DefaultRecord();
            default: throw new CryptoException("Unsupported hash: " + name);
        }
    }

    /**
     * Size of the digest's output in bits.
     */
    static int digestSize(Digest digest) {
        return digest.md.getDigestLength() * 8;
    }

    /**
     * Magnitude bytes without a sign byte; null stays null.
     */
    static byte[] toUnsignedBytes(BigInteger value) {
        if (value == null) {
            return null;
        }
        byte[] b = value.toByteArray();
        if (b[0] == 0 && b.length > 1) {
            byte[] t = new byte[b.length - 1];
            System.arraycopy(b, 1, t, 0, t.length);
            b = t;
        }
        return b;
    }

    static byte[] randomBytes(RandomSource source, int length) {
        byte[] b = new byte[length];
        (source != null ? source : random).nextBytes(b);
        return b;
    }

    static void fillRandom(byte[] b, int off, int len) {
        System.arraycopy(randomBytes(null, len), 0, b, off, len);
    }

    static boolean isKeySizeSupported(TagLengthRange[] ranges, int bits) {
        for (TagLengthRange r : ranges) {
            if (bits >= r.getMin() && bits <= r.getMax() && (r.getStep() == 0 ? bits == r.getMin() : (bits - r.getMin()) % r.getStep() == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Raises the error for a key size outside the ranges, naming the legal sizes.
     */
    static void checkKeySizes(TagLengthRange[] ranges) throws CryptoException {
        StringBuilder sb = new StringBuilder("Invalid key size. Legal sizes:");
        for (TagLengthRange r : ranges) {
            sb.append(' ').append(r.getMin()).append('-').append(r.getMax()).append(" step ").append(r.getStep());
        }
        throw new CryptoException(sb.toString());
    }

    /**
     * A random probable prime p in [lo, hi] with p mod m == r.
     */
    static BigInteger generatePrime(BigInteger lo, BigInteger hi, BigInteger r, BigInteger m, SecureRandom rnd) {
        BigInteger range = hi.subtract(lo);
        while (true) {
            BigInteger p = new BigInteger(range.bitLength(), rnd);
            if (p.compareTo(range) <= 0) {
                p = p.add(lo);
                p = p.subtract(p.subtract(r).mod(m));
                if (p.compareTo(lo) >= 0 && p.isProbablePrime(100)) {
                    return p;
                }
            }
        }
    }
}
