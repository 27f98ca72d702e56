package MivoVel;

import java.util.Arrays;

/**
 * Model shared by LZMA coders: the state machine, the four rep distances and the 11-bit
 * probabilities for match flags and distances. The constructor does not call reset(), since
 * subclasses reset their own coders there.
 */
public abstract class LzmaBaseCoder {

    final int posMask;
    final int[] reps = new int[4];
    final State state = new State();
    final short[][] isMatch = new short[12][16];
    final short[] isRep = new short[12];
    final short[] isRep0 = new short[12];
    final short[] isRep1 = new short[12];
    final short[] isRep2 = new short[12];
    final short[][] isRep0Long = new short[12][16];
    final short[][] distSlots = new short[4][64];
    // Slots 4 to 13 code their low (slot / 2 - 1) bits with these trees.
    final short[][] distSpecial = {new short[2], new short[2], new short[4], new short[4], new short[8],
            new short[8], new short[16], new short[16], new short[32], new short[32]};
    final short[] distAlign = new short[16];

    LzmaBaseCoder(int pb) {
        posMask = (1 << pb) - 1;
    }

    /**
     * Lengths 2, 3 and 4 have their own distance states; longer ones share state 3.
     */
    static int getDistState(int len) {
        return len < 6 ? len - 2 : 3;
    }

    static void initProbs(short[]... probs) {
        for (short[] p : probs) {
            Arrays.fill(p, (short) 1024);
        }
    }

    public void reset() {
        Arrays.fill(reps, 0);
        state.reset();
        initProbs(isMatch);
        initProbs(isRep, isRep0, isRep1, isRep2);
        initProbs(isRep0Long);
        initProbs(distSlots);
        initProbs(distSpecial);
        initProbs(distAlign);
    }

    /**
     * The 12-value LZMA state: below 7 the last symbol was a literal.
     */
    static final class State {
        private int value;

        void reset() {
            value = 0;
        }

        int get() {
            return value;
        }

        void updateLiteral() {
            value = value <= 3 ? 0 : value <= 9 ? value - 3 : value - 6;
        }

        void updateMatch() {
            value = value < 7 ? 7 : 10;
        }

        void updateLongRep() {
            value = value < 7 ? 8 : 11;
        }

        void updateShortRep() {
            value = value < 7 ? 9 : 11;
        }

        boolean isLiteral() {
            return value < 7;
        }
    }

    /**
     * Match length model: a choice bit pair, then 3-bit low and mid trees per position state or an
     * 8-bit high tree.
     */
    abstract static class LenCoder {
        final short[] choice = new short[2];
        final short[][] low = new short[16][8];
        final short[][] mid = new short[16][8];
        final short[] high = new short[256];

        void reset() {
            initProbs(choice, high);
            initProbs(low);
            initProbs(mid);
        }
    }

    /**
     * Picks the literal subcoder from the lc high bits of the previous byte and the lp low bits
     * of the position.
     */
    abstract static class LiteralCoderBase {
        private final int lc;
        private final int lpMask;

        LiteralCoderBase(int lc, int lp) {
            this.lc = lc;
            this.lpMask = (1 << lp) - 1;
        }

        final int getSubcoderIndex(int prevByte, int pos) {
            return (prevByte >> (8 - lc)) + ((pos & lpMask) << lc);
        }
    }

    abstract static class LiteralSubcoderBase {
        final short[] probs = new short[0x300];

        void reset() {
            initProbs(probs);
        }
    }
}
