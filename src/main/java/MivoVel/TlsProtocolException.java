package MivoVel;

/**
 * Error raised by the TLS and certificate layer, with a numeric code (0 when none is given).
 */
public class TlsProtocolException extends StreamException {

    public TlsProtocolException(String message) {
        super(0, message);
    }

    public TlsProtocolException(int code, String message) {
        super(code, message);
    }

    public TlsProtocolException(Throwable cause, int code, String message) {
        super(cause, code, message);
    }
}
