package MivoVel;

import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Text helpers.
 */
public class TextUtil {
    /**
     * Whether the name is the given one, ignoring case.
     */
    public static boolean matches(String name, String pattern) {
        return name != null && name.equalsIgnoreCase(pattern);
    }

    public static String fromBytes(byte[] b) {
        return CodecUtil.decodeText(b);
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public static byte[] subArray(byte[] b, int off, int len) {
        return java.util.Arrays.copyOfRange(b, off, off + len);
    }

    /**
     * Decodes Base64 text held as bytes, ignoring line breaks.
     */
    public static byte[] base64DecodeBytes(byte[] b) {
        return CodecUtil.decodeBytes(fromBytes(b));
    }

    public static byte[] base64Decode(String s) {
        return CodecUtil.decodeBytes(s);
    }

    /**
     * Whether the bytes are printable ASCII text (tabs and line breaks allowed).
     */
    public static boolean isText(byte[] b) {
        for (byte c : b) {
            if ((c < 0x20 || c > 0x7e) && c != '\r' && c != '\n' && c != '\t') {
                return false;
            }
        }
        return true;
    }

    public static boolean textEquals(String a, String b) {
        return CodecUtil.isSame(a, b);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return CodecUtil.bytesEqual(a, b);
    }

    /**
     * Splits on each occurrence of sep (taken literally), trimming the parts when asked.
     */
    public static String[] split(String s, String sep, boolean trim) {
        return CodecUtil.split(s, sep, trim);
    }

    public static String bytesToString(byte[] b) {
        return fromBytes(b);
    }

    public static byte[] stringToBytes(String s) {
        return toBytes(s);
    }

    /** The low len bytes of value, most significant first. */
    public static byte[] intToBytes(int value, int len) {
        byte[] b = new byte[len];
        for (int i = len - 1; i >= 0; i--, value >>>= 8) {
            b[i] = (byte) value;
        }
        return b;
    }

    /**
     * Applies a transform to the bytes: 6 is the MD5 digest, 8 is lower-case hex.
     */
    public static byte[] transform(int alg, byte[] data) {
        try {
            switch (alg) {
                case 6:
                    return MessageDigest.getInstance("MD5").digest(data);
                case 8:
                    return stringToBytes(HexFormat.of().formatHex(data));
                default:
                    throw new IllegalArgumentException("Unsupported transform: " + alg);
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
