/*
 * Holds one shared zero-length byte array, which ByteArrayValue uses as its default.
 */
package MivoVel;

class ByteArrayConstants {
    static final byte[] EMPTY = new byte[0];
}
