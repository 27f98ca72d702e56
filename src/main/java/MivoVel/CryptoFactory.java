package MivoVel;

/**
 * Digests, random bytes and AES for the store's OpenSSH key writing.
 */
class CryptoFactory
{
    static Digest digestFor(String name) throws CryptoException
    {
        return CryptoUtils.hashForName(name);
    }

    static byte[] finish(Digest digest)
    {
        return digest.doFinal();
    }

    static void randomBytes(byte[] b)
    {
        CryptoUtils.fillRandom(b, 0, b.length);
    }

    /**
     * Only "aes" is known.
     */
    static Cipher cipherFor(String name) throws CryptoException
    {
        if (!CodecUtil.isSame(name, "aes"))
            throw new CryptoException("Unsupported cipher: " + name);
        return new Cipher();
    }

    /**
     * Mode: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 6 CTR.
     */
    static void initCipher(Cipher cipher, int mode)
    {
        cipher.cipherMode = mode;
    }

    /**
     * Padding: 1 none, 2 PKCS#7.
     */
    static void configureCipher(Cipher cipher, int padding)
    {
        cipher.paddingMode = padding;
    }
}
