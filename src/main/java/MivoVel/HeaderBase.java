package MivoVel;

/**
 * A header field: a value written to a HeaderWriter with its type.
 */
abstract class HeaderBase {
    int type;
    byte[] value;

    public abstract void writeHeader(HeaderWriter output) throws TlsProtocolException;
}
