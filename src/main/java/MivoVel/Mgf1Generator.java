/*
 * Hashes the seed with a 4-byte big-endian counter starting at 0, joining the outputs until the
 * mask is filled.
 */
package MivoVel;

/**
 * MGF1 mask generation (PKCS#1), over SHA-1 unless init names another hash.
 */
public class Mgf1Generator {
    private Digest digest = new Sha1Digest();

    public void init(String hashName) throws CryptoException {
        digest = CryptoUtils.hashForName(hashName);
    }

    public byte[] generateMask(byte[] seed, int length) {
        byte[] mask = new byte[length];
        for (int counter = 0, done = 0; done < length; counter++) {
            digest.update(seed, 0, seed.length);
            digest.update(new byte[] { (byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter }, 0, 4);
            byte[] h = digest.doFinal();
            // The last block is cut short: with SHA-1's 20 bytes and length 50, blocks 0 and 1
            // give 40 bytes and block 2 gives only its first 10.
            System.arraycopy(h, 0, mask, done, Math.min(h.length, length - done));
            done += h.length;
        }
        return mask;
    }
}
