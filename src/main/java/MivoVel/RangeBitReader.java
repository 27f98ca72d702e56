package MivoVel;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * LZMA range decoder over a stream. The stream starts with a zero byte and four code bytes;
 * a stream that ends early throws EOFException.
 */
public class RangeBitReader {

    private final InputStream in;
    private int range = 0xFFFFFFFF;
    private int code;

    public RangeBitReader(InputStream in) throws IOException {
        this.in = in;
        if (nextByte() != 0) {
            throw new CorruptDataException();
        }
        for (int i = 0; i < 4; ++i) {
            code = (code << 8) | nextByte();
        }
    }

    private int nextByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public void normalize() throws IOException {
        if ((range & 0xFF000000) == 0) {
            code = (code << 8) | nextByte();
            range <<= 8;
        }
    }

    /**
     * True once the code is zero, as the encoder leaves it after its final flush.
     */
    public boolean isFinished() {
        return code == 0;
    }

    public int decodeBit(short[] probs, int index) throws IOException {
        normalize();
        int prob = probs[index];
        int bound = (range >>> 11) * prob;
        if (Integer.compareUnsigned(code, bound) < 0) {
            range = bound;
            probs[index] = (short) (prob + ((2048 - prob) >>> 5));
            return 0;
        }
        range -= bound;
        code -= bound;
        probs[index] = (short) (prob - (prob >>> 5));
        return 1;
    }

    /**
     * Decodes log2(probs.length) bits, most significant first.
     */
    public int decodeBitTree(short[] probs) throws IOException {
        int symbol = 1;
        do {
            symbol = (symbol << 1) | decodeBit(probs, symbol);
        } while (symbol < probs.length);
        return symbol - probs.length;
    }

    /**
     * Decodes log2(probs.length) bits, least significant first.
     */
    public int decodeReverseBitTree(short[] probs) throws IOException {
        int symbol = 1;
        int result = 0;
        for (int i = 0; symbol < probs.length; ++i) {
            int bit = decodeBit(probs, symbol);
            symbol = (symbol << 1) | bit;
            result |= bit << i;
        }
        return result;
    }

    /**
     * Decodes count bits of probability one half.
     */
    public int decodeDirectBits(int count) throws IOException {
        int result = 0;
        for (; count > 0; --count) {
            normalize();
            range >>>= 1;
            int bit = Integer.compareUnsigned(code, range) >= 0 ? 1 : 0;
            code -= range & -bit;
            result = (result << 1) | bit;
        }
        return result;
    }
}
