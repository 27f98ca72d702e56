/*
 * Stores the raw AES key as words in the schedule arrays. For each block it rebuilds the key from
 * those words and runs a fresh JCA AES/ECB/NoPadding transform in place.
 */
package MivoVel;

import java.nio.ByteBuffer;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One AES block in place. The schedule keeps the cipher key as words (the JCA expands the rounds);
 * the number of rounds, 10, 12 or 14, gives its length.
 */
class BlockCipherCore {
    static int expandKeys(byte[] key, int[] encKeys, int[] decKeys) {
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new IllegalArgumentException("Invalid AES key length: " + key.length);
        }
        ByteBuffer b = ByteBuffer.wrap(key);
        // Both arrays receive the same big-endian words, so each must hold at least key.length/4
        // ints.
        for (int i = 0; i < key.length / 4; i++) {
            encKeys[i] = decKeys[i] = b.getInt();
        }
        // The word count plus 6 gives the round count: 16, 24 and 32 byte keys give 10, 12 and 14.
        return key.length / 4 + 6;
    }

    static void encryptBlock(byte[] block, int[] keys, int rounds) throws Exception {
        run(Cipher.ENCRYPT_MODE, block, keys, rounds);
    }

    static void decryptBlock(byte[] block, int[] keys, int rounds) throws Exception {
        run(Cipher.DECRYPT_MODE, block, keys, rounds);
    }

    private static void run(int op, byte[] block, int[] keys, int rounds) throws Exception {
        // Subtracting 6 from rounds recovers the word count, so 14 rounds give 8 words, a 32-byte
        // key.
        ByteBuffer key = ByteBuffer.allocate((rounds - 6) * 4);
        for (int i = 0; i < rounds - 6; i++) {
            key.putInt(keys[i]);
        }
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(op, new SecretKeySpec(key.array(), "AES"));
        // Transforms exactly the first 16 bytes of block and writes the result back into the same
        // array.
        c.doFinal(block, 0, 16, block, 0);
    }
}
