package MivoVel;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates raw deflate data appended a chunk at a time. Input left after the end of the deflate
 * data (a trailer, say) can be taken back with takeRemaining.
 */
public class ByteWindow {
    private final Inflater inflater = new Inflater(true);
    private byte[] input = new byte[0];
    private int inputEnd;
    private boolean endOfInput;

    public boolean isFinished() {
        return inflater.finished();
    }

    public boolean needsInput() {
        return inflater.needsInput();
    }

    public void setEndOfInput() {
        endOfInput = true;
    }

    public void append(byte[] b, int off, int len) {
        input = b;
        inputEnd = off + len;
        inflater.setInput(b, off, len);
    }

    /**
     * Returns the bytes inflated, 0 when more input is needed or the data has ended. Corrupt
     * data throws 101, input that ends before the data does throws 130.
     */
    public int read(byte[] b, int off, int len) {
        try {
            int n = inflater.inflate(b, off, len);
            if (n == 0 && endOfInput && inflater.needsInput() && !inflater.finished()) {
                throw new StreamException(130, "Out of input.");
            }
            return n;
        } catch (DataFormatException e) {
            throw new StreamException(e, 101, "Error decoding compressed data.");
        }
    }

    /**
     * Removes and returns up to max of the input bytes not consumed by the inflater.
     */
    public byte[] takeRemaining(int max) {
        int remaining = inflater.getRemaining();
        int start = inputEnd - remaining;
        int n = Math.min(max, remaining);
        inflater.setInput(input, start + n, remaining - n);
        return Arrays.copyOfRange(input, start, start + n);
    }
}
