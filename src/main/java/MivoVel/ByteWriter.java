package MivoVel;

import java.io.ByteArrayOutputStream;

/**
 * Writes big-endian ints and raw bytes (writeBytes, toByteArray) to a growing array.
 */
class ByteWriter extends ByteArrayOutputStream {
    void writeInt(int v) {
        write(v >>> 24);
        write(v >>> 16);
        write(v >>> 8);
        write(v);
    }
}
