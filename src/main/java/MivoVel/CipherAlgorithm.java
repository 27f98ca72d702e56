package MivoVel;

/**
 * A symmetric cipher: legal sizes, key and IV, mode (1 CBC, 2 ECB, 3 OFB, 4 CFB, 6 CTR) and padding
 * (1 none, 2 PKCS#7), and the transforms made from them. Sizes are in bits.
 */
public abstract class CipherAlgorithm {
    protected TagLengthRange[] legalKeySizes;
    protected TagLengthRange[] legalBlockSizes;
    protected int blockSize;
    protected int feedbackSize;
    protected int keySize;
    protected int cipherMode;
    protected int paddingMode;
    /** The key. */
    protected byte[] password;
    /** The IV or nonce. */
    protected byte[] storeData;

    public abstract void generateKey() throws CipherException;

    public abstract void generateIv() throws CipherException;

    public abstract CipherResult createEncryptor(byte[] key, byte[] iv) throws CipherException;

    public abstract CipherResult createDecryptor(byte[] key, byte[] iv) throws CipherException;

    public void setKey(byte[] key) throws CipherException {
        if (!CryptoUtils.isKeySizeSupported(legalKeySizes, key.length * 8)) {
            throw new CipherException("Specified key is not a valid size for this algorithm.");
        }
        password = key.clone();
        keySize = key.length * 8;
    }

    public void setIV(byte[] iv) throws CipherException {
        if (iv.length * 8 != blockSize) {
            throw new CipherException("Specified initialization vector (IV) does not match the block size for this algorithm.");
        }
        storeData = iv.clone();
    }

    /**
     * Sets the IV or nonce without a size check.
     */
    public void setMac(byte[] mac) {
        storeData = mac.clone();
    }

    protected void initializePassword() throws CipherException {
        generateKey();
    }

    /**
     * Uses the key and IV set, generating those not set yet.
     */
    public CipherResult createEncryptor() throws CipherException {
        if (password == null) {
            initializePassword();
        }
        if (storeData == null) {
            generateIv();
        }
        return createEncryptor(password, storeData);
    }

    public CipherResult createDecryptor() throws CipherException {
        return createDecryptor(password, storeData);
    }

    public CipherResult encryptData(byte[] key, byte[] nonce) throws CipherException {
        return createEncryptor(key, nonce);
    }

    public CipherResult decryptData(byte[] key, byte[] nonce) throws CipherException {
        return createDecryptor(key, nonce);
    }
}
