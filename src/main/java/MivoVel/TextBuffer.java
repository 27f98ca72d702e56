package MivoVel;

import java.nio.charset.StandardCharsets;

/**
 * A growable buffer of text that also carries bytes, one byte per char (ISO-8859-1).
 */
class TextBuffer {
    private final StringBuilder sb = new StringBuilder();

    public String getText() {
        return sb.toString();
    }

    public void setText(String text) {
        sb.setLength(0);
        if (text != null) {
            sb.append(text);
        }
    }

    public byte[] getBytes() {
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public void setBytes(byte[] b, int len) {
        setText(new String(b, 0, len, StandardCharsets.ISO_8859_1));
    }

    public int length() {
        return sb.length();
    }

    public void clear() {
        sb.setLength(0);
    }

    public void append(String text) {
        sb.append(text);
    }

    public void appendChar(char c) {
        sb.append(c);
    }

    public void appendInt(int v) {
        sb.append(v);
    }

    public void appendLong(long v) {
        sb.append(v);
    }

    /**
     * Appends the first len chars of text.
     */
    public void appendFirst(String text, int len) {
        sb.append(text, 0, Math.min(len, text.length()));
    }

    public void setFormatted(String format, Object[] args) {
        setText(String.format(format, args));
    }

    public boolean hasPrefix(String s) {
        return sb.indexOf(s) == 0;
    }

    public boolean containsText(String s) {
        return sb.indexOf(s) >= 0;
    }

    public int indexOfText(String s) {
        return sb.indexOf(s);
    }

    public boolean endsWithText(String s) {
        return getText().endsWith(s);
    }

    /**
     * Compares the first len bytes with b.
     */
    public boolean equalsBytes(byte[] b, int len) {
        byte[] a = getBytes();
        return a.length >= len && b != null && b.length >= len && java.util.Arrays.equals(a, 0, len, b, 0, len);
    }

    /**
     * True when the hex key id or fingerprint held here ends with keyId (at least 8 hex digits,
     * an optional "0x" prefix, spaces and case ignored).
     */
    public boolean matchesKey(String keyId) {
        String k = keyId.replace(" ", "").toUpperCase();
        if (k.startsWith("0X")) {
            k = k.substring(2);
        }
        return k.length() >= 8 && getText().toUpperCase().endsWith(k);
    }
}
