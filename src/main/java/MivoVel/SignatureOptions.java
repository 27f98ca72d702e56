package MivoVel;

/**
 * The data a document signature covers.
 */
class SignatureOptions {
    final byte[] data;

    public SignatureOptions(byte[] data) {
        this.data = data;
    }
}
