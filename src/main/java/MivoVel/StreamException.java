package MivoVel;

/**
 * Unchecked library error with a numeric code, e.g. 127 for a bad CRC.
 */
public class StreamException extends RuntimeException {

    private final int code;

    public StreamException(int code, String message) {
        super(message);
        this.code = code;
    }

    public StreamException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    /**
     * Wraps a cause, keeping its description as the message.
     */
    public StreamException(Throwable cause) {
        this(cause, 0, describe(cause));
    }

    public int getCode() {
        return code;
    }

    /**
     * The message of t, or its class name when it has none.
     */
    public static String describe(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
    }
}
