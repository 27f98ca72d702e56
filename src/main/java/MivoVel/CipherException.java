package MivoVel;

/**
 * Failure of a symmetric cipher.
 */
public class CipherException extends Exception {
    public CipherException(String message) {
        super(message);
    }
}
