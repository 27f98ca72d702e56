package MivoVel;

/**
 * A required argument was null; the message names it.
 */
public class NullParameterException extends CryptoException {
    public NullParameterException(String name) {
        super("Value cannot be null: " + name);
    }
}
