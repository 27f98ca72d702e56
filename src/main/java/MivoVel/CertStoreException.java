package MivoVel;

/**
 * Error of a certificate store, with a code (271 cannot open, 272 not found, 280 bad key or
 * password, 283 cannot encode, 702 not supported).
 */
public class CertStoreException extends TlsProtocolException
{
    public CertStoreException(String message)
    {
        super(message);
    }

    public CertStoreException(int code, String message)
    {
        super(code, message);
    }

    public CertStoreException(Throwable cause, int code, String message)
    {
        super(cause, code, message);
    }

    public CertStoreException(Throwable cause)
    {
        super(cause, 0, describe(cause));
    }

    public static String messageOf(Exception e)
    {
        return describe(e);
    }
}
