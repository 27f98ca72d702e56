/*
 * Serializes values in SSH wire form on the write side and parses them back on the read side. The
 * two sides do not share state. The write methods append to an internal growing buffer, which
 * toBytes copies out. The read methods walk the array given to the constructor with a cursor that
 * only moves forward. Each read checks the remaining length first and throws CertStoreException
 * 271 when the data runs short.
 */
package MivoVel;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SSH wire format (RFC 4251): big-endian uint32 and length-prefixed strings, written to a buffer
 * or read from given bytes.
 */
public class SshBufferWriter
{
    /**
     * Write side: every write method appends here, in call order.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Read side: the array being parsed, and pos as the index of the next unread byte.
     */
    private byte[] data;
    private int pos;

    public SshBufferWriter()
    {
    }

    public SshBufferWriter(byte[] data)
    {
        this.data = data;
    }

    /**
     * The text and a NUL byte, without a length.
     */
    public void writeMagic(String magic)
    {
        writeRaw(magic.getBytes(StandardCharsets.US_ASCII));
        // The NUL goes straight after the raw text, with no length prefix in front of either.
        out.write(0);
    }

    public void writeString(String s)
    {
        // The prefix counts UTF-8 bytes, not chars: "é" is written as 00 00 00 02 C3 A9.
        writeBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(byte[] b)
    {
        writeInt(b.length);
        writeRaw(b);
    }

    public void writeInt(int v)
    {
        // Most significant byte first: 258 becomes 00 00 01 02.
        writeRaw(new byte[] { (byte)(v >>> 24), (byte)(v >>> 16), (byte)(v >>> 8), (byte)v });
    }

    public void writeRaw(byte[] b)
    {
        out.write(b, 0, b.length);
    }

    public byte[] toBytes()
    {
        return out.toByteArray();
    }

    public byte[] toByteArray()
    {
        return toBytes();
    }

    public void writeByte(int v)
    {
        out.write(v);
    }

    /** An unsigned byte. */
    public int readByte()
    {
        if (pos >= data.length)
            throw new CertStoreException(271, "Truncated SSH data.");
        // Masking makes the byte unsigned, so a stored -1 reads as 255.
        return data[pos++] & 0xff;
    }

    /** The bytes not read yet. */
    public int available()
    {
        return data.length - pos;
    }

    public int length()
    {
        return out.size();
    }

    public int readInt()
    {
        // The check comes before pos moves, so a failed read leaves the cursor where it was.
        if (pos + 4 > data.length)
            throw new CertStoreException(271, "Truncated SSH data.");
        pos += 4;
        return (data[pos - 4] & 0xff) << 24 | (data[pos - 3] & 0xff) << 16 | (data[pos - 2] & 0xff) << 8 | data[pos - 1] & 0xff;
    }

    public byte[] readBytes()
    {
        int n = readInt();
        // A length with its top bit set comes back from readInt as negative (FF FF FF FF gives
        // -1), so it is refused here.
        if (n < 0 || pos + n > data.length)
            throw new CertStoreException(271, "Truncated SSH data.");
        pos += n;
        // pos has already moved past the string, so the copied range is pos - n up to pos.
        return Arrays.copyOfRange(data, pos - n, pos);
    }
}
