/*
 * Thin static wrappers over System.arraycopy, Arrays.copyOfRange and String.getBytes.
 */
package MivoVel;

class ByteUtils {
    static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    static byte[] copyRange(byte[] b, int off, int len) {
        // If off + len runs past the end, the copy is padded with zero bytes: for b of length 4,
        // off 2 and len 4, the last two bytes are zero.
        return java.util.Arrays.copyOfRange(b, off, off + len);
    }

    static byte[] toBytes(String s, java.nio.charset.Charset charset) {
        return s.getBytes(charset);
    }
}
