package MivoVel;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.Provider;

/**
 * A hash over a JCA MessageDigest, used both by incremental updates and by one-shot hashing.
 */
public class HashAlgorithm {
    protected MessageDigest md;

    protected HashAlgorithm() {
    }

    /**
     * Uses the given JCA provider, or the installed ones when it is null.
     */
    protected HashAlgorithm(String algorithm, Provider provider) {
        try {
            md = provider == null ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider);
        } catch (Exception x) {
            throw new IllegalStateException(x);
        }
    }

    public void reset() {
        md.reset();
    }

    public void update(byte[] b, int off, int len) {
        md.update(b, off, len);
    }

    /**
     * Hashes the input and also copies it to out at outOff, when out is given.
     */
    public void update(byte[] b, int off, int len, byte[] out, int outOff) {
        md.update(b, off, len);
        if (out != null) {
            System.arraycopy(b, off, out, outOff, len);
        }
    }

    /**
     * Returns the hash and resets for the next one.
     */
    public byte[] doFinal() {
        return md.digest();
    }

    public byte[] hash(byte[] b) {
        return hash(b, 0, b.length);
    }

    public byte[] hash(byte[] b, int off, int len) {
        md.reset();
        md.update(b, off, len);
        return md.digest();
    }

    public byte[] hash(InputStream in) throws IOException {
        md.reset();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            md.update(buf, 0, n);
        }
        return md.digest();
    }
}
