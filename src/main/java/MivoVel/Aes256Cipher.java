/*
 * Configures a block cipher with a 128-bit block and feedback size and a 256-bit default key,
 * fills the key and IV from SecureRandomBytes, and passes the current mode, padding and feedback
 * settings to a separate encryptor or decryptor object.
 */
package MivoVel;

public class Aes256Cipher extends BaseCipher
{

    public Aes256Cipher()
    {
        legalKeySizes = new TagLengthRange[]
        {
            new TagLengthRange(128, 256, 64)
        };
        legalBlockSizes = new TagLengthRange[]
        {
            new TagLengthRange(128, 128, 0)
        };
        blockSize = 128;
        feedbackSize = 128;
        keySize = 256;
        cipherMode = 1;
        paddingMode = 1;
    }

    @Override
    public void generateKey() throws CipherException
    {
        // Sizes are in bits, so the default 256-bit key takes 32 random bytes and the 128-bit
        // block gives a 16-byte IV.
        byte[] key = SecureRandomBytes.next(keySize / 8);
        
        setKey(key);
    }

    @Override
    public void generateIv() throws CipherException
    {
        byte[] key = SecureRandomBytes.next(blockSize / 8);
        
        setIV(key);        
    }

    @Override
    public CipherResult createEncryptor(byte[] Key, byte[] IV) throws CipherException
    {
        return new AesEncryptor(Key, IV, cipherMode, paddingMode, feedbackSize);
    }

    @Override
    public CipherResult createDecryptor(byte[] Key, byte[] IV) throws CipherException
    {
        return new KeyedBlockDecoder(Key, IV, cipherMode, paddingMode, feedbackSize);
    }
}
