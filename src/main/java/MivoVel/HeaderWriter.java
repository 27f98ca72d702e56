package MivoVel;

/**
 * Receives typed header fields.
 */
interface HeaderWriter {
    void writeField(byte[] value, int type) throws TlsProtocolException;
}
