package MivoVel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * gzip (RFC 1952) codec. transformData compresses a member a chunk at a time, writing the header
 * with name, comment and extra field (tag) when set; reverseTransformData decompresses one and
 * fills name, comment, tag, header and footer. data holds the uncompressed bytes, raw the
 * compressed ones; payload is the tag's subfield whose two-letter id is the label.
 */
public class Engine {
    /** Set while the owner applies defaults: the header is then taken without checks. */
    boolean initializing;
    private final ByteStoreEvents owner;
    private final Object sender;
    private byte[] data, raw, header, tag, footer;
    private String name, comment, label;
    private boolean mode, active, visible, strict;
    private final CRC32 crc = new CRC32();
    private Deflater deflater;
    private Inflater inflater;
    private byte[] pending = new byte[0];
    private boolean memberDone;

    public Engine(ByteStoreEvents owner, Object sender) {
        this.owner = owner;
        this.sender = sender;
    }

    /** FNAME and FCOMMENT are ISO 8859-1 (RFC 1952). */
    public Charset getCharset() {
        return StandardCharsets.ISO_8859_1;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) throws StreamException {
        data = value;
    }

    public byte[] getRaw() {
        return raw;
    }

    public void setRaw(byte[] value) throws StreamException {
        raw = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) throws StreamException {
        name = value;
    }

    public byte[] getHeader() {
        return header;
    }

    /**
     * The fixed 10-byte header; its MTIME, XFL and OS bytes are written with the next member.
     */
    public void setHeader(byte[] value) throws StreamException {
        if (!initializing && (value == null || value.length != 10 || (value[0] & 255) != 0x1f || (value[1] & 255) != 0x8b)) {
            throw new StreamException(102, "The header is invalid.");
        }
        header = value;
    }

    public byte[] getTag() {
        return tag;
    }

    public void setTag(byte[] value) throws StreamException {
        tag = value;
    }

    public byte[] getFooter() {
        return footer;
    }

    public void setFooter(byte[] value) throws StreamException {
        footer = value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String value) throws StreamException {
        comment = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) throws StreamException {
        label = value;
    }

    /**
     * The data of the extra-field subfield whose id SI1 SI2 is the label, or null.
     */
    public byte[] getPayload() {
        for (int p = 0; tag != null && label != null && p + 4 <= tag.length; ) {
            int len = (tag[p + 2] & 255) | (tag[p + 3] & 255) << 8;
            if (new String(tag, p, 2, getCharset()).equals(label) && p + 4 + len <= tag.length) {
                return Arrays.copyOfRange(tag, p + 4, p + 4 + len);
            }
            p += 4 + len;
        }
        return null;
    }

    public void setMode(boolean value) throws StreamException {
        mode = value;
    }

    public boolean isEnabled() {
        return active;
    }

    public void setActive(boolean value) throws StreamException {
        active = value;
    }

    public boolean isReady() {
        return visible;
    }

    public void setVisible(boolean value) throws StreamException {
        visible = value;
    }

    /** ByteStore's getter of the strict flag. */
    public boolean isClosed() {
        return strict;
    }

    /** When strict a CRC or length mismatch throws 127; otherwise it is sent as a message. */
    public void setStrict(boolean value) throws StreamException {
        strict = value;
    }

    /**
     * Like the gzip tool: decompresses the file path.gz to path, or compresses any other path to
     * path.gz. Returns the path written.
     */
    public String process(String path) throws StreamException {
        boolean gz = path.endsWith(".gz");
        String target = gz ? path.substring(0, path.length() - 3) : path + ".gz";
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            if (gz) {
                readFrom(in);
                out.write(data);
            } else {
                data = in.readAllBytes();
                writeTo(out);
            }
        } catch (IOException e) {
            throw new StreamException(e);
        }
        return target;
    }

    /**
     * Drops a member in progress in either direction.
     */
    public void reset() throws StreamException {
        if (deflater != null) {
            deflater.end();
        }
        if (inflater != null) {
            inflater.end();
        }
        deflater = null;
        inflater = null;
        pending = new byte[0];
        memberDone = false;
    }

    /**
     * Compresses input (data when null) as part of a member: the first call writes the header,
     * complete ends the deflate data and appends the footer. The bytes made are returned and
     * kept as raw.
     */
    public byte[] transformData(byte[] input, boolean complete) throws StreamException {
        if (input == null) {
            input = data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (deflater == null) {
            writeHeader(out);
        }
        crc.update(input);
        deflater.setInput(input);
        if (complete) {
            deflater.finish();
        }
        deflate(out, Deflater.NO_FLUSH);
        if (complete) {
            footer = new byte[8];
            putInt(footer, 0, (int) crc.getValue());
            putInt(footer, 4, (int) deflater.getBytesRead());
            out.writeBytes(footer);
            reset();
        }
        return raw = out.toByteArray();
    }

    /**
     * Completes the member in progress; the bytes left go to raw.
     */
    public void finish() throws StreamException {
        if (deflater != null) {
            transformData(new byte[0], true);
        }
    }

    /**
     * Decompresses input (raw when null), which may end anywhere in the member. The header
     * fields are set once it is read, the footer once the deflate data ends. complete means
     * no input follows: a member not ended by then throws 130. The bytes made are returned and
     * kept as data.
     */
    public byte[] reverseTransformData(byte[] input, boolean complete) throws StreamException {
        if (input == null) {
            input = raw;
        }
        byte[] in = Arrays.copyOf(pending, pending.length + input.length);
        System.arraycopy(input, 0, in, pending.length, input.length);
        int pos = memberDone ? in.length : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (inflater == null && !memberDone && (pos = readHeader(in)) > 0) {
            inflater = new Inflater(true);
            crc.reset();
        }
        if (inflater != null) {
            inflater.setInput(in, pos, in.length - pos);
            byte[] buf = new byte[8192];
            try {
                for (int n; (n = inflater.inflate(buf)) > 0; ) {
                    crc.update(buf, 0, n);
                    out.write(buf, 0, n);
                }
            } catch (DataFormatException e) {
                reset();
                throw new StreamException(e, 101, "Error decoding compressed data.");
            }
            pos = in.length - inflater.getRemaining();
            if (inflater.finished() && in.length - pos >= 8) {
                footer = Arrays.copyOfRange(in, pos, pos + 8);
                pos += 8;
                if (getInt(footer, 0) != (int) crc.getValue() || getInt(footer, 4) != (int) inflater.getBytesWritten()) {
                    if (strict) {
                        reset();
                        throw new StreamException(127, "The CRC checksum is incorrect.");
                    }
                    owner.onMessage(127, "The CRC checksum is incorrect.");
                }
                inflater.end();
                inflater = null;
                memberDone = true;
            }
        }
        pending = Arrays.copyOfRange(in, pos, in.length);
        if (complete) {
            boolean done = memberDone;
            reset();
            if (!done) {
                throw new StreamException(130, "Out of input.");
            }
        }
        return data = out.toByteArray();
    }

    /**
     * Makes the deflate data so far decodable (a sync flush); the bytes go to raw.
     */
    public void flush() throws StreamException {
        if (deflater != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            deflate(out, Deflater.SYNC_FLUSH);
            raw = out.toByteArray();
        }
    }

    /**
     * Reads a gzip member to its end and keeps the uncompressed bytes as data.
     */
    public void readFrom(InputStream inputStream) throws StreamException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long total = 0;
        try {
            for (int n; (n = inputStream.read(buf)) != -1; total += n) {
                out.writeBytes(reverseTransformData(Arrays.copyOf(buf, n), false));
            }
        } catch (IOException e) {
            throw new StreamException(e);
        }
        out.writeBytes(reverseTransformData(new byte[0], true));
        data = out.toByteArray();
        owner.onProgress(total, 100);
    }

    /**
     * Writes data as one gzip member.
     */
    public void writeTo(OutputStream outputStream) throws StreamException {
        byte[] source = data;
        try {
            outputStream.write(transformData(source, true));
        } catch (IOException e) {
            throw new StreamException(e);
        }
        owner.onProgress(source.length, 100);
    }

    public void dispose() throws StreamException {
        reset();
    }

    private void writeHeader(ByteArrayOutputStream out) {
        byte[] h = header != null && header.length == 10 ? header.clone() : new byte[] {0x1f, (byte) 0x8b, 8, 0, 0, 0, 0, 0, 0, (byte) 255};
        h[2] = 8;
        h[3] = (byte) ((tag != null && tag.length > 0 ? 4 : 0) | (name != null && !name.isEmpty() ? 8 : 0) | (comment != null && !comment.isEmpty() ? 16 : 0));
        out.writeBytes(header = h);
        if ((h[3] & 4) != 0) {
            out.write(tag.length);
            out.write(tag.length >> 8);
            out.writeBytes(tag);
        }
        for (String s : new String[] {(h[3] & 8) != 0 ? name : null, (h[3] & 16) != 0 ? comment : null}) {
            if (s != null) {
                out.writeBytes(s.getBytes(getCharset()));
                out.write(0);
            }
        }
        deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        crc.reset();
    }

    /**
     * Reads the header with its optional fields; returns its length, or 0 while incomplete.
     */
    private int readHeader(byte[] b) throws StreamException {
        if (b.length < 10) {
            return 0;
        }
        if ((b[0] & 255) != 0x1f || (b[1] & 255) != 0x8b || b[2] != 8) {
            throw new StreamException(102, "The header is invalid.");
        }
        int flg = b[3], p = 10;
        if ((flg & 4) != 0 && (b.length < 12 || b.length < (p = 12 + ((b[10] & 255) | (b[11] & 255) << 8)))) {
            return 0;
        }
        int p0 = p;
        String[] text = {"", ""};
        for (int i = 0; i < 2; i++) {
            if ((flg & (8 << i)) != 0) {
                int z = p;
                while (z < b.length && b[z] != 0) {
                    z++;
                }
                if (z == b.length) {
                    return 0;
                }
                text[i] = new String(b, p, z - p, getCharset());
                p = z + 1;
            }
        }
        if ((flg & 2) != 0 && (p += 2) > b.length) {
            return 0;
        }
        header = Arrays.copyOf(b, 10);
        tag = (flg & 4) != 0 ? Arrays.copyOfRange(b, 12, p0) : new byte[0];
        name = text[0];
        comment = text[1];
        return p;
    }

    private void deflate(ByteArrayOutputStream out, int flush) {
        byte[] buf = new byte[8192];
        for (int n; (n = deflater.deflate(buf, 0, buf.length, flush)) > 0 || !deflater.needsInput(); ) {
            out.write(buf, 0, n);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> 8 * i);
        }
    }

    private static int getInt(byte[] b, int off) {
        return (b[off] & 255) | (b[off + 1] & 255) << 8 | (b[off + 2] & 255) << 16 | b[off + 3] << 24;
    }
}
