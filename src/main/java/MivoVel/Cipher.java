package MivoVel;

/**
 * AES with the mode and padding set, making encrypting transforms from a key and IV.
 */
class Cipher extends Aes256Cipher
{
    CipherInstance createCipher(byte[] key, byte[] iv) throws CryptoException
    {
        try
        {
            return new CipherInstance(createEncryptor(key, iv));
        }
        catch (CipherException e)
        {
            throw new CryptoException(e.getMessage());
        }
    }
}
