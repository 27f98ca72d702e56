package MivoVel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Text, Base64, hex and PEM conversions.
 */
public class CodecUtil
{
    /**
     * A copy of the bytes; null gives an empty array.
     */
    public static byte[] normalize(byte[] data)
    {
        return data == null ? new byte[0] : data.clone();
    }

    /**
     * The bytes as text, one character per byte.
     */
    public static String decodeText(byte[] data)
    {
        return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
    }

    public static String asText(byte[] data)
    {
        return decodeText(data);
    }

    /**
     * Encoded text (PEM, Base64) held as bytes, back as a string.
     */
    public static String encodeBase64(byte[] data)
    {
        return decodeText(data);
    }

    /**
     * Text (Base64, PEM, a password) as UTF-8 bytes; KeyUtil.unwrap decodes the Base64 in them.
     */
    public static byte[] decodeBase64(String text)
    {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Decodes Base64, ignoring line breaks and other characters outside the alphabet.
     */
    public static byte[] decodeBytes(String text)
    {
        return Base64.getMimeDecoder().decode(text);
    }

    public static byte[] parseBase64(String text)
    {
        return decodeBytes(text.trim());
    }

    public static byte[] decodeHex(String hex)
    {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static byte[] toBase64Bytes(byte[] data)
    {
        return Base64.getEncoder().encode(data);
    }

    /**
     * Base64 text in BEGIN/END lines with the label, 64 characters a line.
     */
    public static byte[] toPem(byte[] base64, String label)
    {
        StringBuilder sb = new StringBuilder("-----BEGIN " + label + "-----\n");
        for (int i = 0; i < base64.length; i += 64)
            sb.append(decodeText(Arrays.copyOfRange(base64, i, Math.min(i + 64, base64.length)))).append('\n');
        return decodeBase64(sb.append("-----END ").append(label).append("-----\n").toString());
    }

    /**
     * PEM of DER bytes (Base64 text is decoded first).
     */
    public static byte[] wrapPem(byte[] der, String label)
    {
        return toPem(toBase64Bytes(KeyUtil.unwrap(der)), label);
    }

    /**
     * Throws unless the bytes are exactly one DER element.
     */
    public static void verifyDer(byte[] der)
    {
        if (new Asn1Element().read(der, 0) != der.length)
            throw new CertStoreException(271, "Invalid DER data.");
    }

    public static String randomId()
    {
        return KeyUtil.hex(CryptoUtils.randomBytes(null, 8));
    }

    public static String[] split(String text, String separator, boolean trim)
    {
        String[] items = text.split(java.util.regex.Pattern.quote(separator), -1);
        for (int i = 0; trim && i < items.length; i++)
            items[i] = items[i].trim();
        return items;
    }

    public static boolean isBlank(String text)
    {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Equal ignoring case; two nulls are equal.
     */
    public static boolean isSame(String a, String b)
    {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean bytesEqual(byte[] a, byte[] b)
    {
        return a != null && b != null && Arrays.equals(a, b);
    }

    /**
     * One byte per character (ISO-8859-1), the inverse of decodeText.
     */
    public static byte[] getBytes(String text)
    {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] toByteArray(String text)
    {
        return getBytes(text);
    }

    public static boolean isNullOrEmpty(String text)
    {
        return text == null || text.isEmpty();
    }

    public static boolean equalsIgnoreCase(String a, String b)
    {
        return isSame(a, b);
    }
}
