package MivoVel;

import java.io.ByteArrayOutputStream;

/**
 * Collects the header bytes and key id that PgpKey.exportSecretKey writes.
 */
class KeyOutputStream extends ByteArrayOutputStream {
    public void writeTag(byte tag) {
        write(tag);
    }

    public void writeAlgorithm(int algorithm) {
        write(algorithm);
    }

    public void writeFlags(int flags) {
        write(flags);
    }

    public void writeBytes(byte[] b, int len) {
        write(b, 0, len);
    }
}
