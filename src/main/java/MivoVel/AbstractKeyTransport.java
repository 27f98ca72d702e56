package MivoVel;

/**
 * A key pair algorithm that encrypts with the public key and decrypts with the private key.
 */
public abstract class AbstractKeyTransport extends KeyPairAlgorithm {
    public abstract byte[] encrypt(byte[] data) throws CryptoException;

    public abstract byte[] decrypt(byte[] data) throws CryptoException;
}
