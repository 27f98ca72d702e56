package MivoVel;

/**
 * An encrypting or decrypting transform made by a cipher.
 */
public interface CipherResult extends BufferCipher {
}
