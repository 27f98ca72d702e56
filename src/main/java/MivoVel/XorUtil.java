/*
 * Computes the hash in xorInto from fresh copies of the Blowfish state, which piDigits builds once
 * from pi and caches in a shared static array under the class lock. expand runs the key schedule
 * and encipher handles one 64-bit block. word reads key and data bytes cyclically, and all
 * arithmetic stays in wrapping 32-bit ints.
 */
package MivoVel;

import java.math.BigInteger;

/**
 * bcrypt_hash of OpenBSD's bcrypt_pbkdf: Blowfish with the expensive key schedule over the
 * SHA-512 of the password and salt, encrypting "OxychromaticBlowfishSwatDynamite" 64 times.
 */
class XorUtil
{
    /** Blowfish's initial P array and S boxes: the hexadecimal digits of pi. */
    private static int[] pi;

    /**
     * Writes bcrypt_hash(sha2pass, sha2salt), 32 bytes, to out.
     */
    static void xorInto(byte[] sha2pass, byte[] sha2salt, byte[] out)
    {
        // Fresh copies keep the cache untouched; s holds the four 256-word boxes back to back,
        // read at offsets 0, 256, 512 and 768.
        int[] p = new int[18], s = new int[1024];
        int[] digits = piDigits();
        System.arraycopy(digits, 0, p, 0, 18);
        System.arraycopy(digits, 18, s, 0, 1024);
        // The first expansion uses the salt as data and the password as key; the 64 rounds that
        // follow are keyed alternately by salt and password.
        expand(p, s, sha2salt, sha2pass);
        for (int i = 0; i < 64; i++)
        {
            expand(p, s, null, sha2salt);
            expand(p, s, null, sha2pass);
        }
        byte[] magic = "OxychromaticBlowfishSwatDynamite".getBytes();
        int[] cdata = new int[8];
        for (int i = 0; i < 8; i++)
            cdata[i] = word(magic, 4 * i);
        // Each pass enciphers the four 64-bit blocks of cdata in place.
        for (int i = 0; i < 64; i++)
            for (int j = 0; j < 8; j += 2)
                encipher(p, s, cdata, j);
        // Words are written little-endian, so 0x01020304 becomes bytes 04 03 02 01; out needs room
        // for 32 bytes.
        for (int i = 0; i < 8; i++)
            for (int j = 0; j < 4; j++)
                out[4 * i + j] = (byte)(cdata[i] >>> (8 * j));
    }

    /**
     * Blowfish_expandstate (with data) or Blowfish_expand0state (data null).
     */
    private static void expand(int[] p, int[] s, byte[] data, byte[] key)
    {
        // Key words wrap around: a 64-byte key fills p[0..15], then p[16] reuses bytes 0 to 3 and
        // p[17] bytes 4 to 7.
        for (int i = 0; i < 18; i++)
            p[i] ^= word(key, 4 * i);
        int[] lr = new int[2];
        int d = 0;
        // 521 chained encipherments refill p in 9 pairs, then s in 512; with data, each block
        // first takes in the next 8 data bytes, cycling.
        for (int i = 0; i < 18 + 1024; i += 2)
        {
            if (data != null)
            {
                lr[0] ^= word(data, d);
                lr[1] ^= word(data, d + 4);
                d += 8;
            }
            encipher(p, s, lr, 0);
            int[] t = i < 18 ? p : s;
            int k = i < 18 ? i : i - 18;
            t[k] = lr[0];
            t[k + 1] = lr[1];
        }
    }

    /** Big-endian word at offset, cycling through the bytes. */
    private static int word(byte[] b, int off)
    {
        int w = 0;
        for (int i = 0; i < 4; i++)
            w = w << 8 | b[(off + i) % b.length] & 0xff;
        return w;
    }

    private static void encipher(int[] p, int[] s, int[] lr, int off)
    {
        // P[0] whitens the block before the 16 rounds (two per loop step) and P[17] after them;
        // the halves are stored swapped.
        int l = lr[off] ^ p[0], r = lr[off + 1];
        for (int i = 1; i <= 16; i += 2)
        {
            r ^= f(s, l) ^ p[i];
            l ^= f(s, r) ^ p[i + 1];
        }
        lr[off] = r ^ p[17];
        lr[off + 1] = l;
    }

    private static int f(int[] s, int x)
    {
        return ((s[x >>> 24] + s[256 + (x >>> 16 & 0xff)]) ^ s[512 + (x >>> 8 & 0xff)]) + s[768 + (x & 0xff)];
    }

    /**
     * The first 1042 32-bit words of pi's fraction, from Machin's formula.
     */
    private static synchronized int[] piDigits()
    {
        if (pi == null)
        {
            int n = 1042;
            // Fixed point with 64 guard bits beyond the 32n bits kept, which absorb the truncation
            // of the divisions.
            BigInteger one = BigInteger.ONE.shiftLeft(32 * n + 64);
            // Machin's formula: pi = 16 arctan(1/5) - 4 arctan(1/239), with the shifts doing the
            // multiplications by 16 and 4.
            BigInteger value = arctan(5, one).shiftLeft(4).subtract(arctan(239, one).shiftLeft(2));
            // Removing 3 and the guard bits leaves the fraction; intValue keeps the low 32 bits of
            // each shift, so w[0] is the top word.
            BigInteger fraction = value.subtract(one.multiply(BigInteger.valueOf(3))).shiftRight(64);
            int[] w = new int[n];
            for (int i = 0; i < n; i++)
                w[i] = fraction.shiftRight(32 * (n - 1 - i)).intValue();
            pi = w;
        }
        return pi;
    }

    private static BigInteger arctan(int x, BigInteger one)
    {
        BigInteger x2 = BigInteger.valueOf(x * x);
        BigInteger term = one.divide(BigInteger.valueOf(x));
        BigInteger sum = term;
        // term is one / x^(2k+1) and alternates in sign; the loop stops once it truncates to zero.
        for (int k = 1; term.signum() != 0; k++)
        {
            term = term.divide(x2);
            BigInteger t = term.divide(BigInteger.valueOf(2 * k + 1));
            sum = (k & 1) != 0 ? sum.subtract(t) : sum.add(t);
        }
        return sum;
    }
}
