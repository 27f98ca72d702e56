package MivoVel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * PPMd variant I (rev. 1) model with its sub-allocator and range decoder, as ZIP method 98 uses
 * it. Contexts (12 bytes: NumStats, Flags, SummFreq, Stats, Suffix), symbol states (6 bytes:
 * Symbol, Freq, Successor) and free blocks live in one heap addressed by offsets, 0 meaning none.
 * A context with one symbol keeps its state in place of SummFreq and Stats. NumStats is the
 * symbol count minus one. When memory runs out the model restarts (restore method 0).
 */
final class PpmdModel {

    /**
     * Frequency above which a state triggers rescale; the suffix updates in createSuccessors,
     * reduceOrder and updateModel stop raising a frequency once it reaches MAX_FREQ - 9 (115).
     */
    private static final int MAX_FREQ = 124;
    /**
     * Allocation granularity: one context, or two 6-byte states, per unit.
     */
    private static final int UNIT_SIZE = 12;
    private static final int NUM_INDEXES = 38;
    private static final int PERIOD_BITS = 7;
    /**
     * Total of a binary probability; the binary branch shifts range right by 14 so that code /
     * range is compared on this scale.
     */
    private static final int BIN_SCALE = 1 << 14;
    /**
     * Keeps low, code and range as unsigned 32-bit values held in longs.
     */
    private static final long MASK = 0xFFFFFFFFL;
    /**
     * Normalisation bounds: a byte is shifted in while the top bytes of low and low + range agree
     * (xor below 2^24), or while range is below 2^15.
     */
    private static final int TOP = 1 << 24;
    private static final int BOT = 1 << 15;
    /**
     * Indexed by a binary probability shifted right by 10; probabilities stay below 16384, so the
     * index runs 0 to 15.
     */
    private static final int[] EXP_ESCAPE = {25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2};
    private static final int[] INIT_BIN_ESC = {0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051};
    /**
     * INDX2UNITS gives the unit count of each size class; UNITS2INDX, indexed by units minus one,
     * gives the smallest class that holds that many units.
     */
    private static final int[] INDX2UNITS = new int[NUM_INDEXES];
    private static final int[] UNITS2INDX = new int[128];
    /**
     * NS2INDX maps a count to a binSumm or see row; NS2BSINDX maps a suffix's NumStats to a
     * binSumm column offset.
     */
    private static final int[] NS2INDX = new int[260];
    private static final int[] NS2BSINDX = new int[256];

    static {
        // Class steps are 1 unit for classes 0-3, then 2, 3 and 4: sizes
        // 1,2,3,4,6,8,10,12,15,18,21,24,28,32 and on to 128 at class 37, so k ends at 128 and
        // fills every UNITS2INDX entry; for example 5 units map to class 4 (6 units).
        for (int i = 0, k = 0; i < NUM_INDEXES; i++) {
            for (int step = i >= 12 ? 4 : (i >> 2) + 1; step > 0; step--) {
                UNITS2INDX[k++] = i;
            }
            INDX2UNITS[i] = k;
        }
        // NS2BSINDX: 0 stays 0, 1 gives 2, 2-10 give 4 and 11-255 give 6.
        NS2BSINDX[1] = 2;
        Arrays.fill(NS2BSINDX, 2, 11, 4);
        Arrays.fill(NS2BSINDX, 11, 256, 6);
        int i = 0;
        for (; i < 5; i++) {
            NS2INDX[i] = i;
        }
        // After 0-4 map to themselves, runs grow by one: 5 gets 5, 6-7 get 6, 8-10 get 7, 11-14
        // get 8, and so on.
        for (int m = i, k = 1; i < 260; i++) {
            NS2INDX[i] = m;
            if (--k == 0) {
                k = ++m - 4;
            }
        }
    }

    /** Adaptive escape estimator. */
    private static final class See {
        /**
         * Scaled escape estimate kept to 16 bits; summ >>> shift is the escape frequency handed
         * out.
         */
        int summ;
        int shift;
        /**
         * Countdown to the next doubling of summ.
         */
        int count;

        /**
         * Only while shift is below PERIOD_BITS is count decremented; when it hits zero summ
         * doubles and the period grows, e.g. at shift 3 the new count is 24 and shift becomes 4.
         */
        void update() {
            if (shift < PERIOD_BITS && --count == 0) {
                summ = (summ << 1) & 0xFFFF;
                count = 3 << shift++;
            }
        }
    }

    private final int maxOrder;
    /**
     * Model memory in bytes (allocMb MiB); the heap has one extra unit beyond it.
     */
    private final int size;
    private byte[] heap;
    private ByteBuffer mem;
    private final int[] freeList = new int[NUM_INDEXES];
    private final int[][] binSumm = new int[25][64];
    private final See[][] see = new See[24][32];
    private final See dummySee = new See();
    /**
     * -1 for symbols still possible in the current escape step, 0 for masked ones; used as an AND
     * mask and as a counter step.
     */
    private final int[] charMask = new int[256];
    /**
     * The unmasked states of the context being tried after an escape.
     */
    private final int[] ps = new int[256];
    /**
     * States waiting for a new successor context while createSuccessors walks up the suffix chain.
     */
    private final int[] successorPs = new int[64];
    /**
     * minContext is the context being coded from; maxContext the highest-order context of the last
     * symbol; foundState the state of the last decoded symbol.
     */
    private int minContext, maxContext, foundState;
    private int orderFall, initEsc, prevSuccess, runLength, initRL, glueCount;
    /**
     * text grows upward from 1 to unitsStart; loUnit and hiUnit bound the gap, with states taken
     * upward from loUnit and contexts downward from hiUnit.
     */
    private int text, unitsStart, loUnit, hiUnit;
    /**
     * 32-bit range decoder registers.
     */
    private long range, code, low;
    private int escapeFreq;
    private boolean started;
    private BitBuffer input;
    // Bytes read within the symbol being decoded, read again when it is decoded anew; the Sees
    // and the binary probability it changed, with their former values.
    private final byte[] held = new byte[1024];
    /**
     * binRow, binCol and binProb record the one binary probability changed during a symbol, so a
     * rollback can write it back.
     */
    private int heldCount, heldPos, seeCount, binCol, binProb;
    private final See[] seeLog = new See[32];
    private final int[] seeSumm = new int[32];
    private int[] binRow;

    /**
     * All See objects are created once here; restartModel resets their values on each restart.
     */
    PpmdModel(int order, int allocMb) {
        this.maxOrder = order;
        this.size = allocMb << 20;
        for (See[] row : see) {
            for (int k = 0; k < row.length; k++) {
                row[k] = new See();
            }
        }
        // A shift of PERIOD_BITS makes update() do nothing, so the shared dummySee never changes.
        dummySee.shift = PERIOD_BITS;
    }

    /**
     * Allocates the model memory and starts the model; false when it exceeds limit bytes or
     * cannot be had.
     */
    boolean allocate(long limit) {
        // limit is compared in bytes against size; nothing is allocated when it is exceeded.
        if (size > limit) {
            return false;
        }
        try {
            // Java zero-fills the array, and offset 0 of it is never handed out, so 0 can mean no
            // context or state.
            heap = new byte[size + UNIT_SIZE];
        } catch (OutOfMemoryError e) {
            return false;
        }
        // Little-endian view used by u16 and i32.
        mem = ByteBuffer.wrap(heap).order(ByteOrder.LITTLE_ENDIAN);
        restart(0);
        return true;
    }

    /**
     * Starts the model afresh; the range decoder starts again with the next input. Only restore
     * method 0 (restart when memory is full) is implemented.
     */
    void restart(int restoreMethod) {
        // Any method other than 0 is rejected before the model is touched.
        if (restoreMethod != 0) {
            throw new DecoderException(101, "Unsupported PPMd restore method.");
        }
        restartModel();
        // Clearing started makes the next decode read four fresh bytes into code; heldCount = 0
        // drops any replay bytes.
        started = false;
        heldCount = 0;
    }

    /**
     * Decodes into output until it is full or the end mark is met (1). Running out of input
     * throws DecoderException 130 with the model as it was before the symbol, so a call with more
     * input goes on from there.
     */
    int decode(BitBuffer input, OutputWindow output) throws IOException {
        this.input = input;
        while (output.hasSpace()) {
            // Snapshot of the registers a symbol can change before it either completes or throws.
            long l = low, r = range, c = code;
            int mc = minContext, of = orderFall, p = prevSuccess, ie = initEsc;
            boolean st = started;
            seeCount = 0;
            binRow = null;
            int symbol;
            try {
                // Priming reads four bytes into code; it sits inside the try so a short input also
                // rolls back started.
                if (!started) {
                    low = 0;
                    range = MASK;
                    code = 0;
                    for (int i = 0; i < 4; i++) {
                        code = (code << 8) | nextByte();
                    }
                    started = true;
                }
                symbol = decodeSymbol();
            } catch (DecoderException e) {
                low = l;
                range = r;
                code = c;
                minContext = mc;
                orderFall = of;
                prevSuccess = p;
                initEsc = ie;
                started = st;
                // seeLog holds each See touched in this symbol with its summ before makeEscFreq
                // changed it, so restoring in reverse undoes both the subtraction and any later
                // update.
                while (seeCount > 0) {
                    seeLog[--seeCount].summ = seeSumm[seeCount];
                }
                if (binRow != null) {
                    binRow[binCol] = binProb;
                }
                // Held bytes stay; rewinding heldPos makes the next call read them again before
                // new input.
                heldPos = 0;
                throw e;
            }
            // The symbol finished, so its held bytes are no longer needed.
            heldCount = heldPos = 0;
            // -1 (end mark) stops decoding; -2 (count past the total) is bad data.
            if (symbol < 0) {
                if (symbol == -1) {
                    return 1;
                }
                throw new DecoderException(101, "Error decoding compressed data.");
            }
            output.putByte((byte) symbol);
        }
        // Both exits return 1, whether output filled or the end mark was met.
        return 1;
    }

    private int nextByte() {
        // Replays bytes held from an interrupted symbol before reading new ones.
        if (heldPos < heldCount) {
            return held[heldPos++] & 0xFF;
        }
        // readBits returns -1 at the end of input, which becomes DecoderException 130 and triggers
        // the rollback in decode.
        int b = input.readBits(8);
        if (b == -1) {
            throw new DecoderException(130, "Out of input.");
        }
        // Each new byte is kept so the symbol can be decoded again after a rollback.
        held[heldCount++] = (byte) b;
        heldPos++;
        return b;
    }

    private int b(int off) {
        return heap[off] & 0xFF;
    }

    private void b(int off, int v) {
        heap[off] = (byte) v;
    }

    private int u16(int off) {
        return mem.getShort(off) & 0xFFFF;
    }

    private void u16(int off, int v) {
        mem.putShort(off, (short) v);
    }

    private int i32(int off) {
        return mem.getInt(off);
    }

    private void i32(int off, int v) {
        mem.putInt(off, v);
    }

    /**
     * States are 6 bytes: symbol, frequency, 4-byte successor.
     */
    private void swapStates(int s1, int s2) {
        for (int i = 0; i < 6; i++) {
            byte t = heap[s1 + i];
            heap[s1 + i] = heap[s2 + i];
            heap[s2 + i] = t;
        }
    }

    // Sub-allocator: blocks of 1 to 128 units in 38 size classes.

    private static int u2i(int nu) {
        // nu must be 1 to 128.
        return UNITS2INDX[nu - 1];
    }

    private void insertNode(int node, int indx) {
        // The -1 stamp marks the block free, which glueFreeBlocks uses to find free neighbours; +4
        // links to the next free block and +8 holds its unit count.
        i32(node, -1);
        i32(node + 4, freeList[indx]);
        i32(node + 8, INDX2UNITS[indx]);
        freeList[indx] = node;
    }

    /**
     * Caller must know freeList[indx] is not empty.
     */
    private int removeNode(int indx) {
        int node = freeList[indx];
        freeList[indx] = i32(node + 4);
        return node;
    }

    /**
     * Keeps the first newIndx units at ptr and files the tail; e.g. splitting 8 units (class 5) to
     * 3 (class 2) files 5 units at ptr + 36 as 4 units plus 1.
     */
    private void splitBlock(int ptr, int oldIndx, int newIndx) {
        int nu = INDX2UNITS[oldIndx] - INDX2UNITS[newIndx];
        ptr += INDX2UNITS[newIndx] * UNIT_SIZE;
        insertBlock(ptr, nu);
    }

    /**
     * When nu is not a class size it is split into the largest smaller class (k units) and a
     * remainder of nu - k, which is at most 3 units, so nu - k - 1 is its exact class.
     */
    private void insertBlock(int ptr, int nu) {
        int i = u2i(nu);
        if (INDX2UNITS[i] != nu) {
            int k = INDX2UNITS[--i];
            insertNode(ptr + k * UNIT_SIZE, nu - k - 1);
        }
        insertNode(ptr, i);
    }

    /**
     * Merges adjacent free blocks (stamped -1) and files them again by size.
     */
    private void glueFreeBlocks() {
        // prev holds the address of the link field to patch, so every free list is chained into
        // one list through offset +4.
        int head = 0;
        int prev = -1;
        // Gives allocUnitsRare 8192 more fallbacks before the next glue.
        glueCount = 1 << 13;
        // A 0 at loUnit keeps the merge from running into the unallocated gap.
        if (loUnit != hiUnit) {
            i32(loUnit, 0);
        }
        for (int i = 0; i < NUM_INDEXES; i++) {
            int next = freeList[i];
            freeList[i] = 0;
            while (next != 0) {
                int node = next;
                // Blocks whose count was zeroed were absorbed by an earlier merge and are skipped.
                if (i32(node + 8) != 0) {
                    if (prev < 0) {
                        head = node;
                    } else {
                        i32(prev, node);
                    }
                    prev = node + 4;
                    int node2;
                    // Absorbs each following block stamped -1, adding its units and zeroing its
                    // count so it is skipped later.
                    while (i32(node2 = node + i32(node + 8) * UNIT_SIZE) == -1) {
                        i32(node + 8, i32(node + 8) + i32(node2 + 8));
                        i32(node2 + 8, 0);
                    }
                }
                // Read after the previous node's link was patched; this node's own link is still
                // the old free-list link.
                next = i32(node + 4);
            }
        }
        if (prev < 0) {
            head = 0;
        } else {
            i32(prev, 0);
        }
        while (head != 0) {
            int node = head;
            head = i32(node + 4);
            int nu = i32(node + 8);
            if (nu == 0) {
                continue;
            }
            // Merged runs over 128 units are cut into class-37 pieces; e.g. 300 units gives two
            // 128-unit pieces and 44 units in class 16.
            for (; nu > 128; nu -= 128, node += 128 * UNIT_SIZE) {
                insertNode(node, NUM_INDEXES - 1);
            }
            insertBlock(node, nu);
        }
    }

    private int allocUnitsRare(int indx) {
        // glueCount is 0 after a restart, so the first fallback always glues first.
        if (glueCount == 0) {
            glueFreeBlocks();
            if (freeList[indx] != 0) {
                return removeNode(indx);
            }
        }
        int i = indx;
        do {
            // No larger free block exists: units are taken from the top of the text area by
            // lowering unitsStart, and 0 tells the caller to restart.
            if (++i == NUM_INDEXES) {
                int numBytes = INDX2UNITS[indx] * UNIT_SIZE;
                glueCount--;
                return unitsStart - text > numBytes ? (unitsStart -= numBytes) : 0;
            }
        } while (freeList[i] == 0);
        // A larger free block is split and its tail filed again.
        int block = removeNode(i);
        splitBlock(block, i, indx);
        return block;
    }

    /**
     * Tries the exact free list, then the gap above loUnit, then the rare path.
     */
    private int allocUnits(int indx) {
        if (freeList[indx] != 0) {
            return removeNode(indx);
        }
        int numBytes = INDX2UNITS[indx] * UNIT_SIZE;
        if (numBytes <= hiUnit - loUnit) {
            loUnit += numBytes;
            return loUnit - numBytes;
        }
        return allocUnitsRare(indx);
    }

    private int shrinkUnits(int oldPtr, int oldNU, int newNU) {
        int i0 = u2i(oldNU);
        int i1 = u2i(newNU);
        // Same class means the block already fits.
        if (i0 == i1) {
            return oldPtr;
        }
        // Moves the states into a free block of the smaller class and frees the old one; otherwise
        // the tail of the old block is released in place.
        if (freeList[i1] != 0) {
            int ptr = removeNode(i1);
            System.arraycopy(heap, oldPtr, heap, ptr, newNU * UNIT_SIZE);
            insertNode(oldPtr, i0);
            return ptr;
        }
        splitBlock(oldPtr, i0, i1);
        return oldPtr;
    }

    // Model.

    private void restartModel() {
        Arrays.fill(freeList, 0);
        // Text starts at 1 so offset 0 never names a context or state.
        text = 1;
        hiUnit = text + size;
        // Seven eighths of the memory, rounded to whole units, go to units; e.g. with 1 MiB,
        // hiUnit 1048577 and unitsStart 131129, leaving 131128 bytes of text.
        loUnit = unitsStart = hiUnit - size / 8 / UNIT_SIZE * 7 * UNIT_SIZE;
        glueCount = 0;
        orderFall = maxOrder;
        // Negative start, e.g. -7 for order 6; while runLength stays negative the binary column
        // adds 32.
        runLength = initRL = -Math.min(maxOrder, 12) - 1;
        prevSuccess = 0;
        hiUnit -= UNIT_SIZE;
        // The root sits in the top unit: 256 symbols (NumStats 255), SummFreq 257 and no suffix.
        minContext = maxContext = hiUnit;
        i32(minContext + 8, 0);
        b(minContext, 255);
        b(minContext + 1, 0);
        u16(minContext + 2, 257);
        foundState = loUnit;
        // The root's 256 states take 128 units, each with frequency 1 and no successor.
        loUnit += 128 * UNIT_SIZE;
        i32(minContext + 4, foundState);
        for (int i = 0; i < 256; i++) {
            int s = foundState + 6 * i;
            b(s, i);
            b(s + 1, 1);
            i32(s + 2, 0);
        }
        // Each row starts from the first frequency (or symbol count) past its range.
        for (int i = 0, m = 0; m < 25; m++) {
            while (NS2INDX[i] == m) {
                i++;
            }
            for (int k = 0; k < 64; k++) {
                // i is one past the last count of row m; e.g. row 0 has i = 1, so each probability
                // is BIN_SCALE minus half its initial escape.
                binSumm[m][k] = BIN_SCALE - INIT_BIN_ESC[k & 7] / (i + 1);
            }
        }
        for (int i = 0, m = 0; m < 24; m++) {
            // Same scan offset by 3: row 0 gets i = 1 and summ 56 (7 << 3), row 1 gets i = 2 and
            // summ 72.
            while (NS2INDX[i + 3] == m + 3) {
                i++;
            }
            for (See s : see[m]) {
                s.shift = PERIOD_BITS - 4;
                s.summ = (2 * i + 5) << s.shift;
                s.count = 7;
            }
        }
    }

    /**
     * Walks up the suffixes of c collecting states whose successor still points to the same text
     * position as foundState, then builds one single-symbol context per collected state; skip
     * leaves foundState out and s1 is a state already found in the first suffix. Returns the new
     * lowest context, an existing one, or 0 when memory runs out.
     */
    private int createSuccessors(boolean skip, int s1, int c) {
        int upBranch = i32(foundState + 2);
        int fSymbol = b(foundState);
        int numPs = 0;
        if (!skip) {
            successorPs[numPs++] = foundState;
        }
        while (i32(c + 8) != 0) {
            int s;
            c = i32(c + 8);
            if (s1 != 0) {
                s = s1;
                s1 = 0;
            } else if (b(c) != 0) {
                for (s = i32(c + 4); b(s) != fSymbol; s += 6) {
                }
                // Raise the symbol's frequency and SummFreq by 1.
                if (b(s + 1) < MAX_FREQ - 9) {
                    b(s + 1, b(s + 1) + 1);
                    u16(c + 2, u16(c + 2) + 1);
                }
            } else {
                s = c + 2;
                // Single-state context: raise the frequency by one while it is below 24 and the
                // suffix also has a single state.
                b(s + 1, b(s + 1) + (b(i32(c + 8)) == 0 && b(s + 1) < 24 ? 1 : 0));
            }
            int successor = i32(s + 2);
            if (successor != upBranch) {
                c = successor;
                // Nothing pending, so the existing context is the result.
                if (numPs == 0) {
                    return c;
                }
                break;
            }
            successorPs[numPs++] = s;
        }
        int upSymbol = b(upBranch);
        // Flags 0x10 and 0x08 record whether the found and next symbols are 0x40 or above; they
        // feed the see and binSumm indexes.
        int flags = (fSymbol >= 0x40 ? 0x10 : 0) + (upSymbol >= 0x40 ? 0x08 : 0);
        int upFreq;
        if (b(c) == 0) {
            upFreq = b(c + 3);
        } else {
            int s = i32(c + 4);
            while (b(s) != upSymbol) {
                s += 6;
            }
            int cf = b(s + 1) - 1;
            int s0 = u16(c + 2) - b(c) - cf;
            // cf is the symbol's frequency minus 1, s0 the rest of SummFreq; e.g. cf 10, s0 30
            // gives 2, and cf 40, s0 10 gives 1 + 57/10 = 6.
            upFreq = 1 + (2 * cf <= s0 ? (5 * cf > s0 ? 1 : 0) : (cf + 2 * s0 - 3) / s0);
        }
        do {
            int c1;
            // New contexts come from the top of the gap, then class 0, then the rare path.
            if (hiUnit != loUnit) {
                c1 = hiUnit -= UNIT_SIZE;
            } else if (freeList[0] != 0) {
                c1 = removeNode(0);
            } else if ((c1 = allocUnitsRare(0)) == 0) {
                return 0;
            }
            b(c1, 0);
            b(c1 + 1, flags);
            b(c1 + 2, upSymbol);
            b(c1 + 3, upFreq);
            // The inline state's successor points at the next text byte; each new context hangs
            // from c, and the pending state popped last-in-first-out is pointed at it.
            i32(c1 + 4, upBranch + 1);
            i32(c1 + 8, c);
            i32(successorPs[--numPs] + 2, c1);
            c = c1;
        } while (numPs != 0);
        return c;
    }

    /**
     * Called when foundState has no successor: points it and each suffix state lacking one at the
     * current text position, counting orderFall, until a state with a successor is found or the
     * root is reached.
     */
    private int reduceOrder(int s1, int c) {
        int s = 0;
        int c1 = c;
        int upBranch = text;
        int fSymbol = b(foundState);
        i32(foundState + 2, upBranch);
        orderFall++;
        for (;;) {
            if (s1 != 0) {
                c = i32(c + 8);
                s = s1;
                s1 = 0;
            } else {
                if (i32(c + 8) == 0) {
                    return c;
                }
                c = i32(c + 8);
                if (b(c) != 0) {
                    for (s = i32(c + 4); b(s) != fSymbol; s += 6) {
                    }
                    if (b(s + 1) < MAX_FREQ - 9) {
                        // Raise by 2, as updateModel does for the suffix state.
                        b(s + 1, b(s + 1) + 2);
                        u16(c + 2, u16(c + 2) + 2);
                    }
                } else {
                    s = c + 2;
                    b(s + 1, b(s + 1) + (b(s + 1) < 32 ? 1 : 0));
                }
            }
            if (i32(s + 2) != 0) {
                break;
            }
            i32(s + 2, upBranch);
            orderFall++;
        }
        // A successor at or below upBranch is a text position, not a context, so contexts are
        // built for it; createSuccessors reads foundState, hence the temporary swap.
        if (i32(s + 2) <= upBranch) {
            int s2 = foundState;
            foundState = s;
            i32(s + 2, createSuccessors(false, 0, c));
            foundState = s2;
        }
        // After exactly one step from maxContext, foundState is linked to the same successor and
        // the text byte is given back.
        if (orderFall == 1 && c1 == maxContext) {
            i32(foundState + 2, i32(s + 2));
            text--;
        }
        return i32(s + 2);
    }

    private void updateModel() {
        int fSuccessor = i32(foundState + 2);
        int fFreq = b(foundState + 1);
        int fSymbol = b(foundState);
        int s = 0;
        // A found frequency below 31 also raises the symbol in the suffix context, swapping it
        // ahead of an equal or smaller predecessor; s then saves the search later.
        if (fFreq < MAX_FREQ / 4 && i32(minContext + 8) != 0) {
            int c = i32(minContext + 8);
            if (b(c) == 0) {
                s = c + 2;
                if (b(s + 1) < 32) {
                    b(s + 1, b(s + 1) + 1);
                }
            } else {
                s = i32(c + 4);
                if (b(s) != fSymbol) {
                    do {
                        s += 6;
                    } while (b(s) != fSymbol);
                    if (b(s + 1) >= b(s - 5)) {
                        swapStates(s, s - 6);
                        s -= 6;
                    }
                }
                if (b(s + 1) < MAX_FREQ - 9) {
                    b(s + 1, b(s + 1) + 2);
                    u16(c + 2, u16(c + 2) + 2);
                }
            }
        }
        int c = maxContext;
        // orderFall 0 with a successor here means a text position (nextContext handles real
        // contexts), so contexts are built from it.
        if (orderFall == 0 && fSuccessor != 0) {
            int cs = createSuccessors(true, s, minContext);
            i32(foundState + 2, cs);
            if (cs == 0) {
                restartModel();
            } else {
                maxContext = minContext = cs;
            }
            return;
        }
        // Appends the symbol to the text; a full text area restarts the model.
        b(text++, fSymbol);
        int successor = text;
        if (text >= unitsStart) {
            restartModel();
            return;
        }
        // No successor goes through reduceOrder; a text position goes through createSuccessors; a
        // 0 result means memory ran out.
        if (fSuccessor == 0 || fSuccessor < unitsStart) {
            fSuccessor = fSuccessor == 0 ? reduceOrder(s, minContext) : createSuccessors(false, s, minContext);
            if (fSuccessor == 0) {
                restartModel();
                return;
            }
        }
        // At order 0 the new states point at the real context instead of text.
        if (--orderFall == 0) {
            successor = fSuccessor;
            text -= maxContext != minContext ? 1 : 0;
        }
        int ns = b(minContext);
        int s0 = u16(minContext + 2) - ns - fFreq;
        int flag = fSymbol >= 0x40 ? 0x08 : 0;
        // Adds the symbol to each context from maxContext down to, not including, minContext.
        for (; c != minContext; c = i32(c + 8)) {
            int ns1 = b(c);
            if (ns1 != 0) {
                if ((ns1 & 1) != 0) {
                    // The stats block is full: move it to one a unit larger.
                    int oldNU = (ns1 + 1) >> 1;
                    int i = u2i(oldNU);
                    // Moves only when the class changes: ns1 3 (2 units) moves to 3 units, but ns1
                    // 9 (5 units) already sits in a 6-unit class.
                    if (i != u2i(oldNU + 1)) {
                        int ptr = allocUnits(i + 1);
                        if (ptr == 0) {
                            restartModel();
                            return;
                        }
                        int oldPtr = i32(c + 4);
                        System.arraycopy(heap, oldPtr, heap, ptr, oldNU * UNIT_SIZE);
                        insertNode(oldPtr, i);
                        i32(c + 4, ptr);
                    }
                }
                u16(c + 2, u16(c + 2) + (3 * ns1 + 1 < ns ? 1 : 0));
            } else {
                // A single-state context gets a stats block; the old frequency is doubled if below
                // 30, else set to 120.
                int s2 = allocUnits(0);
                if (s2 == 0) {
                    restartModel();
                    return;
                }
                System.arraycopy(heap, c + 2, heap, s2, 6);
                i32(c + 4, s2);
                int f = b(s2 + 1);
                b(s2 + 1, f < MAX_FREQ / 4 - 1 ? f << 1 : MAX_FREQ - 4);
                u16(c + 2, b(s2 + 1) + initEsc + (ns > 2 ? 1 : 0));
            }
            // New frequency from the found frequency against the context's mass; e.g. fFreq 1,
            // SummFreq 10, s0 20 gives cf 32 and sf 30, so the frequency is 2 and SummFreq grows
            // by 4.
            int cf = 2 * fFreq * (u16(c + 2) + 6);
            int sf = s0 + u16(c + 2);
            if (cf < 6 * sf) {
                cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
                u16(c + 2, u16(c + 2) + 4);
            } else {
                cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
                u16(c + 2, u16(c + 2) + cf);
            }
            // The new state goes in slot ns1 + 1, NumStats grows and flag 0x08 marks a symbol of
            // 0x40 or above.
            int s2 = i32(c + 4) + 6 * (ns1 + 1);
            b(s2, fSymbol);
            b(s2 + 1, cf);
            i32(s2 + 2, successor);
            b(c + 1, b(c + 1) | flag);
            b(c, ns1 + 1);
        }
        maxContext = minContext = fSuccessor;
    }

    /**
     * Halves the frequencies of the current context, keeping them sorted, and drops symbols that
     * reach zero.
     */
    private void rescale() {
        int stats = i32(minContext + 4);
        int s = foundState;
        byte[] tmp = new byte[6];
        if (s != stats) {
            System.arraycopy(heap, s, tmp, 0, 6);
            // Moves the found state to the front, shifting the states before it down one slot.
            System.arraycopy(heap, stats, heap, stats + 6, s - stats);
            System.arraycopy(tmp, 0, heap, stats, 6);
            s = stats;
        }
        // escFreq begins as SummFreq and loses every old frequency, leaving the escape mass.
        int escFreq = u16(minContext + 2) - b(s + 1);
        int adder = orderFall != 0 ? 1 : 0;
        b(s + 1, (b(s + 1) + 4 + adder) >> 1);
        int sumFreq = b(s + 1);
        int i = b(minContext);
        do {
            s += 6;
            escFreq -= b(s + 1);
            b(s + 1, (b(s + 1) + adder) >> 1);
            sumFreq += b(s + 1);
            // Insertion sort keeps frequencies in descending order.
            if (b(s + 1) > b(s - 5)) {
                int s1 = s;
                System.arraycopy(heap, s1, tmp, 0, 6);
                do {
                    System.arraycopy(heap, s1 - 6, heap, s1, 6);
                    s1 -= 6;
                } while (s1 != stats && (tmp[1] & 0xFF) > b(s1 - 5));
                System.arraycopy(tmp, 0, heap, s1, 6);
            }
        } while (--i != 0);
        // s is the last state; zero frequencies collect at the tail and are dropped, each adding 1
        // to the escape mass.
        if (b(s + 1) == 0) {
            int numStats = b(minContext);
            do {
                i++;
                s -= 6;
            } while (b(s + 1) == 0);
            escFreq += i;
            b(minContext, numStats - i);
            if (b(minContext) == 0) {
                System.arraycopy(heap, stats, tmp, 0, 6);
                // A context left with one symbol stores it inline with frequency (2f + esc - 1) /
                // esc capped at 41; e.g. f 40, esc 10 gives 8.
                tmp[1] = (byte) Math.min((2 * (tmp[1] & 0xFF) + escFreq - 1) / escFreq, MAX_FREQ / 3);
                insertNode(stats, u2i((numStats + 2) >> 1));
                b(minContext + 1, (b(minContext + 1) & 0x10) + ((tmp[0] & 0xFF) >= 0x40 ? 0x08 : 0));
                foundState = minContext + 2;
                System.arraycopy(tmp, 0, heap, foundState, 6);
                return;
            }
            int n0 = (numStats + 2) >> 1;
            int n1 = (b(minContext) + 2) >> 1;
            if (n0 != n1) {
                i32(minContext + 4, shrinkUnits(stats, n0, n1));
            }
        }
        // SummFreq keeps half the escape mass, rounded up.
        u16(minContext + 2, sumFreq + escFreq - (escFreq >> 1));
        b(minContext + 1, b(minContext + 1) | 0x04);
        foundState = i32(minContext + 4);
    }

    private void nextContext() {
        int c = i32(foundState + 2);
        // A real successor at order 0 needs no update; otherwise updateModel runs.
        if (orderFall == 0 && c >= unitsStart) {
            minContext = maxContext = c;
        } else {
            updateModel();
        }
    }

    // Range decoder (carry-less).

    private long threshold(long total) {
        // Leaves range as the size of one count; callers treat a result at or above total as bad
        // data.
        range /= total;
        return code / range;
    }

    private void rangeDecode(long start, long size) {
        // Narrows to [start, start + size) counts and shifts in bytes until normalised.
        start *= range;
        low = (low + start) & MASK;
        code = (code - start) & MASK;
        range *= size;
        for (;;) {
            if ((low ^ ((low + range) & MASK)) >= TOP) {
                if (range >= BOT) {
                    return;
                }
                // Carry-less step: range is cut to the distance to the next 2^15 boundary, e.g.
                // low ending in 0x7FF0 gives range 0x10.
                range = -low & (BOT - 1);
            }
            code = ((code << 8) | nextByte()) & MASK;
            range = (range << 8) & MASK;
            low = (low << 8) & MASK;
        }
    }

    private See makeEscFreq(int numMasked) {
        int ns = b(minContext);
        // All 256 symbols present: escape frequency 1 and a See that never adapts.
        if (ns == 0xFF) {
            escapeFreq = 1;
            return dummySee;
        }
        // Row from the symbol count, column from SummFreq against 11 per symbol, the suffix's size
        // against this one, and the flags.
        See s = see[NS2INDX[ns + 2] - 3][(u16(minContext + 2) > 11 * (ns + 1) ? 1 : 0)
                + (2 * ns < b(i32(minContext + 8)) + numMasked ? 2 : 0) + b(minContext + 1)];
        seeLog[seeCount] = s;
        seeSumm[seeCount++] = s.summ;
        // e.g. summ 56 with shift 3 gives r 7, summ 49 and escape frequency 7; a zero r becomes 1.
        int r = s.summ >>> s.shift;
        s.summ = (s.summ - r) & 0xFFFF;
        escapeFreq = r + (r == 0 ? 1 : 0);
        return s;
    }

    /**
     * Decodes one symbol: the byte, -1 for the end mark, -2 for bad data.
     */
    private int decodeSymbol() {
        if (b(minContext) != 0) {
            int s = i32(minContext + 4);
            int summFreq = u16(minContext + 2);
            // Capping at range keeps range / scale at least 1.
            long scale = Math.min(summFreq, range);
            long count = threshold(scale);
            long hiCnt = b(s + 1);
            if (count < hiCnt) {
                rangeDecode(0, hiCnt);
                foundState = s;
                int symbol = b(s);
                // prevSuccess is 1 when the first symbol held at least half of SummFreq.
                prevSuccess = 2 * hiCnt >= summFreq ? 1 : 0;
                runLength += prevSuccess;
                u16(minContext + 2, summFreq + 4);
                b(s + 1, b(s + 1) + 4);
                if (b(s + 1) > MAX_FREQ) {
                    rescale();
                }
                nextContext();
                return symbol;
            }
            prevSuccess = 0;
            int i = b(minContext);
            do {
                s += 6;
                if ((hiCnt += b(s + 1)) > count) {
                    rangeDecode(hiCnt - b(s + 1), b(s + 1));
                    foundState = s;
                    int symbol = b(s);
                    b(s + 1, b(s + 1) + 4);
                    u16(minContext + 2, summFreq + 4);
                    // A state that now outranks its predecessor swaps ahead of it, and only then
                    // can it exceed MAX_FREQ.
                    if (b(s + 1) > b(s - 5)) {
                        swapStates(s, s - 6);
                        foundState = s - 6;
                        if (b(s - 5) > MAX_FREQ) {
                            rescale();
                        }
                    }
                    nextContext();
                    return symbol;
                }
            } while (--i != 0);
            // Past the escape interval means the count fits nothing.
            if (count >= scale) {
                return -2;
            }
            rangeDecode(hiCnt, scale - hiCnt);
            Arrays.fill(charMask, -1);
            // Masks all NumStats + 1 symbols, walking back from the last state.
            for (i = b(minContext); i >= 0; i--, s -= 6) {
                charMask[b(s)] = 0;
            }
        } else {
            // Row from the inline frequency; column from the suffix size, prevSuccess, flags and
            // 32 while runLength is negative.
            int[] row = binSumm[NS2INDX[b(minContext + 3) - 1]];
            int col = NS2BSINDX[b(i32(minContext + 8))] + prevSuccess + b(minContext + 1)
                    + ((runLength >> 26) & 0x20);
            int prob = row[col];
            binRow = row;
            binCol = col;
            binProb = prob;
            range >>>= 14;
            if (code / range < prob) {
                rangeDecode(0, prob);
                // Moves prob toward the scale, e.g. 8000 becomes 8066.
                row[col] = prob + (1 << 7) - ((prob + 32) >> 7);
                foundState = minContext + 2;
                int symbol = b(foundState);
                int f = b(foundState + 1);
                b(foundState + 1, f + (f < 196 ? 1 : 0));
                prevSuccess = 1;
                runLength++;
                nextContext();
                return symbol;
            }
            rangeDecode(prob, BIN_SCALE - prob);
            // Moves prob down, e.g. 8000 becomes 7938, and initEsc then comes from the new value.
            row[col] = prob - ((prob + 32) >> 7);
            initEsc = EXP_ESCAPE[row[col] >> 10];
            Arrays.fill(charMask, -1);
            charMask[b(minContext + 2)] = 0;
            prevSuccess = 0;
        }
        for (;;) {
            // numMasked is the masked count minus one; suffixes with that same NumStats hold only
            // masked symbols and are skipped.
            int numMasked = b(minContext);
            do {
                orderFall++;
                // Running out of suffixes is the end mark.
                if (i32(minContext + 8) == 0) {
                    return -1;
                }
                minContext = i32(minContext + 8);
            } while (b(minContext) == numMasked);
            long hiCnt = 0;
            int s = i32(minContext + 4);
            int num = b(minContext) - numMasked;
            int i = 0;
            // k is -1 for unmasked symbols, so their frequencies are summed, their states gathered
            // in ps and i counts them up to num.
            do {
                int k = charMask[b(s)];
                hiCnt += b(s + 1) & k;
                ps[i] = s;
                s += 6;
                i -= k;
            } while (i != num);
            See see = makeEscFreq(numMasked);
            long freqSum = Math.min(escapeFreq + hiCnt, range);
            long count = threshold(freqSum);
            if (count < hiCnt) {
                int k = 0;
                hiCnt = 0;
                while ((hiCnt += b(ps[k] + 1)) <= count) {
                    k++;
                }
                s = ps[k];
                rangeDecode(hiCnt - b(s + 1), b(s + 1));
                see.update();
                foundState = s;
                int symbol = b(s);
                u16(minContext + 2, u16(minContext + 2) + 4);
                b(s + 1, b(s + 1) + 4);
                if (b(s + 1) > MAX_FREQ) {
                    rescale();
                }
                // A symbol found after an escape resets runLength and always updates the model.
                runLength = initRL;
                updateModel();
                return symbol;
            }
            if (count >= freqSum) {
                return -2;
            }
            rangeDecode(hiCnt, freqSum - hiCnt);
            // On a further escape the See absorbs the escape and symbol mass, and the newly tried
            // symbols are masked.
            see.summ = (see.summ + escapeFreq + (int) hiCnt) & 0xFFFF;
            while (i != 0) {
                charMask[b(ps[--i])] = 0;
            }
        }
    }
}
