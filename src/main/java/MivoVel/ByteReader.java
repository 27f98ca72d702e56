package MivoVel;

import java.nio.ByteBuffer;

/**
 * Reads big-endian ints and raw bytes from an array; reading past the end throws
 * BufferUnderflowException.
 */
class ByteReader {
    private final ByteBuffer buffer;

    ByteReader(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    int readInt() {
        return buffer.getInt();
    }

    byte[] readBytes(int length) {
        byte[] b = new byte[length];
        buffer.get(b);
        return b;
    }
}
