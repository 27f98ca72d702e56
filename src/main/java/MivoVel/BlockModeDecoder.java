package MivoVel;

import java.util.Arrays;

/**
 * Decrypts in a block mode around a block transform: decodeBlocks() encrypts or decrypts block in
 * place. Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB (feedbackSize bits), 6 CTR; padding: 1 none, 2 PKCS#7,
 * 3 zeros (kept), 4 ANSI X.923 and 5 ISO 10126 (removed by count).
 */
abstract class BlockModeDecoder implements CipherResult {
    protected int mode;
    protected byte[] block;
    /** Whether the IV is used; otherwise the chain starts from zeros. */
    protected boolean usesIv;
    /** Whether doFinal goes back to the IV, so the transform can be used again. */
    protected boolean needsReset;
    private final byte[] iv;
    private final int padding;
    private final int segment;
    private byte[] chain;
    private byte[] pending = new byte[0];

    BlockModeDecoder(byte[] iv, int blockSize, int outputBlockSize, int mode, int padding, int feedbackSize) {
        if (mode < 1 || mode > 6 || mode == 5) {
            throw new IllegalArgumentException("Unsupported cipher mode: " + mode);
        }
        this.iv = iv;
        this.mode = mode;
        this.padding = padding;
        block = new byte[blockSize];
        segment = mode == 3 || mode == 4 ? feedbackSize / 8 : blockSize;
    }

    protected abstract void decodeBlocks() throws Exception;

    /**
     * Decodes whole segments; with padding the last block waits for doFinal.
     */
    public int processBytes(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws Exception {
        byte[] all = join(input, inputOffset, length);
        int keep = removesPadding() ? Math.min(all.length, block.length) : 0;
        int n = (all.length - keep) / segment * segment;
        decode(all, n, output, outputOffset);
        pending = Arrays.copyOfRange(all, n, all.length);
        return n;
    }

    public byte[] doFinal(byte[] input, int inputOffset, int length) throws Exception {
        byte[] all = join(input, inputOffset, length);
        pending = new byte[0];
        if (mode <= 2 && all.length % block.length != 0) {
            throw new CipherException("The input data is not a complete block.");
        }
        byte[] out = new byte[all.length];
        decode(all, all.length, out, 0);
        if (needsReset) {
            chain = null;
        }
        if (removesPadding()) {
            int n = out.length == 0 ? 0 : out[out.length - 1] & 0xff;
            boolean bad = n == 0 || n > block.length || n > out.length;
            for (int i = out.length - n; padding == 2 && !bad && i < out.length; i++) {
                bad = out[i] != n;
            }
            if (bad) {
                throw new CipherException("Padding is invalid and cannot be removed.");
            }
            out = Arrays.copyOf(out, out.length - n);
        }
        return out;
    }

    private boolean removesPadding() {
        return padding == 2 || padding == 4 || padding == 5;
    }

    private byte[] join(byte[] input, int off, int len) {
        byte[] all = Arrays.copyOf(pending, pending.length + len);
        System.arraycopy(input, off, all, pending.length, len);
        return all;
    }

    private void decode(byte[] in, int len, byte[] out, int outOff) throws Exception {
        if (chain == null) {
            chain = usesIv && iv != null ? iv.clone() : new byte[block.length];
        }
        for (int i = 0; i < len; i += segment) {
            int n = Math.min(segment, len - i);
            if (mode >= 3) {
                // OFB, CFB and CTR: the block cipher makes a key stream from the chain.
                System.arraycopy(chain, 0, block, 0, block.length);
                decodeBlocks();
                for (int j = 0; j < n; j++) {
                    out[outOff + i + j] = (byte) (in[i + j] ^ block[j]);
                }
                if (mode == 6) {
                    for (int j = chain.length - 1; j >= 0 && ++chain[j] == 0; j--) {
                    }
                } else {
                    System.arraycopy(chain, n, chain, 0, chain.length - n);
                    System.arraycopy(mode == 4 ? in : block, mode == 4 ? i : 0, chain, chain.length - n, n);
                }
            } else {
                System.arraycopy(in, i, block, 0, n);
                decodeBlocks();
                for (int j = 0; j < n; j++) {
                    out[outOff + i + j] = (byte) (block[j] ^ (mode == 1 ? chain[j] : 0));
                }
                if (mode == 1) {
                    System.arraycopy(in, i, chain, 0, n);
                }
            }
        }
    }
}
