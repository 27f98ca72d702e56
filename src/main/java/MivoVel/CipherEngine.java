/*
 * Passes update and doFinal calls straight to a javax.crypto.Cipher that has already been
 * initialised.
 */
package MivoVel;

import javax.crypto.Cipher;

/**
 * A transform over an initialised JCA cipher.
 */
public class CipherEngine implements CipherResult {
    /**
     * Because of the import, Cipher here means javax.crypto.Cipher and not the package's own
     * Cipher class.
     */
    protected final Cipher cipher;

    public CipherEngine(Cipher cipher) {
        this.cipher = cipher;
    }

    public int processBytes(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
        // Writes into output at outputOffset and returns the number of bytes written.
        return cipher.update(input, inputOffset, length, output, outputOffset);
    }

    public byte[] doFinal(byte[] input, int inputOffset, int length) throws Exception {
        return cipher.doFinal(input, inputOffset, length);
    }
}
