/*
 * Tests AES-256 decryption and a GCM-based AEAD cipher against the Java crypto provider. First,
 * openssl `enc` output is decrypted in one call, and again through KeyedBlockDecoder in pieces;
 * corrupt or wrongly sized input must raise CipherException. Next, key and IV lengths are checked
 * and each of three modes round-trips a message. Last, a small AeadCipherBase subclass is driven
 * through its tag-length rules and the tag check.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class Aes256CipherTest {
    /**
     * 32 key bytes and 16 IV bytes, which must match the values passed to `openssl enc` when
     * aes.bin was made.
     */
    static final byte[] KEY = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
    static final byte[] IV = HexFormat.of().parseHex("a0a1a2a3a4a5a6a7a8a9aaabacadaeaf");

    @Test
    void decryptsOpensslEnc() throws Exception {
        // openssl enc -aes-256-cbc -K <KEY> -iv <IV> of "AES from openssl enc!" (PKCS#7 padded to 32 bytes)
        byte[] ct = RsaPkcs1KeyTransportTest.resource("aes.bin");
        // A one-shot decrypt through this path leaves the PKCS#7 padding in place: 21 text bytes
        // followed by eleven bytes of value 11, making 32 in all.
        byte[] raw = new Aes256Cipher().createDecryptor(KEY, IV).doFinal(ct, 0, ct.length);
        assertEquals("AES from openssl enc!\013\013\013\013\013\013\013\013\013\013\013", new String(raw));
        KeyedBlockDecoder d = new KeyedBlockDecoder(KEY, IV, 1, 2, 128);
        byte[] out = new byte[32];
        // Of 32 input bytes, processBytes gives back only the first 16-byte block and holds the
        // last one. doFinal, fed no new bytes, then returns the remaining 5 text bytes with the
        // padding stripped.
        assertEquals(16, d.processBytes(ct, 0, 32, out, 0));
        assertEquals("AES from openssl enc!", new String(out, 0, 16) + new String(d.doFinal(ct, 0, 0)));
        // Flipping a bit in the last ciphertext byte garbles the whole last plaintext block in
        // CBC, so its padding no longer checks out.
        ct[31] ^= 1;
        assertThrows(CipherException.class, () -> new KeyedBlockDecoder(KEY, IV, 1, 2, 128).doFinal(ct, 0, 32));
        // A 31-byte input is not a whole number of 16-byte blocks.
        assertThrows(CipherException.class, () -> new KeyedBlockDecoder(KEY, IV, 1, 1, 128).doFinal(ct, 0, 31));
    }

    @Test
    void checksSizesAndRoundTripsEachMode() throws Exception {
        Aes256Cipher aes = new Aes256Cipher();
        assertThrows(CipherException.class, () -> aes.setKey(new byte[20]));
        assertThrows(CipherException.class, () -> aes.setIV(new byte[8]));
        aes.setKey(new byte[24]);
        byte[] pt = "forty-five bytes of plain text for each mode".getBytes();
        // 44 bytes is not a multiple of the block size, so each mode must cope with a partial
        // final block.
        for (int mode : new int[] { 3, 4, 6 }) {
            aes.cipherMode = mode;
            byte[] ct = aes.createEncryptor().doFinal(pt, 0, pt.length);
            assertArrayEquals(pt, aes.createDecryptor().doFinal(ct, 0, ct.length));
        }
    }

    /** AeadCipherBase has no subclass in the tree: this one runs AES-GCM with the tag at the end. */
    static class Gcm extends AeadCipherBase {
        Gcm() {
            // A single range from 96 to 128 in steps of 32; setTagLength refuses 104 and accepts
            // 96.
            tagLengthRanges = new TagLengthRange[] { new TagLengthRange(96, 128, 32) };
        }

        public CipherEngine openCipher(byte[] key, byte[] nonce, byte[] aad) throws CipherException {
            return open(Cipher.ENCRYPT_MODE, key, nonce, aad);
        }

        /**
         * Decrypts with the nonce alone; the iv argument is not used.
         */
        public CipherEngine openCipherWithIv(byte[] key, byte[] nonce, byte[] aad, byte[] iv) throws CipherException {
            return open(Cipher.DECRYPT_MODE, key, nonce, aad);
        }

        CipherEngine open(int op, byte[] key, byte[] nonce, byte[] aad) throws CipherException {
            try {
                Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
                // GCMParameterSpec takes the tag length in bits, so getTagLength must return bits.
                c.init(op, new SecretKeySpec(key, "AES"), new GCMParameterSpec(getTagLength(), nonce));
                // The Cipher API requires AAD before any data is processed, which is why it is
                // added before the engine is returned.
                c.updateAAD(aad);
                return new CipherEngine(c);
            } catch (Exception x) {
                // Any provider failure, such as a bad key length, surfaces only as its text inside
                // a CipherException.
                throw new CipherException(x.toString());
            }
        }

        public void generateKey() { password = SecureRandomBytes.next(32); }
        public void generateIv() { }
        public CipherResult createEncryptor(byte[] key, byte[] iv) { return null; }
        public CipherResult createDecryptor(byte[] key, byte[] iv) { return null; }
    }

    @Test
    void aeadRefusesTamperedTagAndBadTagLength() throws Exception {
        Gcm gcm = new Gcm();
        assertThrows(CipherException.class, () -> gcm.setTagLength(104));
        gcm.setTagLength(96);
        gcm.setMac(new byte[12]);
        gcm.setAssociatedData("header".getBytes());
        // Encrypts the first 5 bytes of KEY as plaintext, so the output is 5 ciphertext bytes plus
        // a 96-bit (12-byte) tag at the end.
        byte[] ct = gcm.createEncryptor().doFinal(KEY, 0, 5);
        assertEquals(5 + 12, ct.length);
        assertArrayEquals(Arrays.copyOf(KEY, 5), gcm.createDecryptor().doFinal(ct, 0, ct.length));
        ct[ct.length - 1] ^= 1;
        // The provider's AEADBadTagException comes out of doFinal unwrapped, unlike the errors
        // that open turns into CipherException.
        assertThrows(AEADBadTagException.class, () -> gcm.createDecryptor().doFinal(ct, 0, ct.length));
    }
}
