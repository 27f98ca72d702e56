package MivoVel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZMA dictionary: a circular buffer of the last dictSize bytes, flushed to a sink as it wraps.
 * It has space until size bytes are out, or, with size -1, until the end marker arrives as
 * distance -1.
 */
public class OutputWindow {

    private final byte[] buf;
    private final OutputStream out;
    private final long size;
    private long total;
    private int pos;
    private int start;
    private int full;
    private int pendingDist;
    private int pendingLen;
    private boolean ended;

    public OutputWindow(int dictSize, long size, OutputStream out) {
        this.buf = new byte[Math.max(dictSize, 4096)];
        this.size = size;
        this.out = out;
    }

    public boolean hasSpace() {
        return !ended && (size < 0 || total < size);
    }

    public int getPos() {
        return (int) total;
    }

    /**
     * The byte dist + 1 places back; 0 is the last byte written.
     */
    public int getByte(int dist) {
        int i = pos - dist - 1;
        return buf[i < 0 ? i + buf.length : i] & 0xFF;
    }

    public void putByte(byte b) throws IOException {
        buf[pos++] = b;
        ++total;
        if (full < buf.length) {
            ++full;
        }
        if (pos == buf.length) {
            flush();
        }
    }

    /**
     * Copies len bytes from dist + 1 places back; what does not fit stays pending.
     */
    public void repeat(int dist, int len) throws IOException {
        if (dist == -1) {
            ended = true;
            return;
        }
        if (dist < 0 || dist >= full) {
            throw new CorruptDataException();
        }
        pendingDist = dist;
        pendingLen = len;
        repeatPending();
    }

    public void repeatPending() throws IOException {
        for (; pendingLen > 0 && hasSpace(); --pendingLen) {
            putByte((byte) getByte(pendingDist));
        }
    }

    /**
     * Writes the bytes not yet given to the sink.
     */
    public void flush() throws IOException {
        out.write(buf, start, pos - start);
        if (pos == buf.length) {
            pos = 0;
        }
        start = pos;
    }
}
