/*
 * Wraps two inner digests in one MessageDigest engine, so that every update goes to both, and
 * finishing or resetting acts on both together.
 */
package MivoVel;

import java.security.MessageDigest;

/**
 * MD5 and SHA-1 of the same input, concatenated (36 bytes), as signed by RSA in TLS 1.0 and 1.1.
 */
public class Md5Sha1Digest extends Digest {
    public Md5Sha1Digest() {
        super(new MessageDigest("MD5SHA1") {
            private final MessageDigest md5 = new Md5Digest().md, sha1 = new Sha1Digest().md;

            protected void engineUpdate(byte b) {
                md5.update(b);
                sha1.update(b);
            }

            protected void engineUpdate(byte[] b, int off, int len) {
                md5.update(b, off, len);
                sha1.update(b, off, len);
            }

            protected byte[] engineDigest() {
                byte[] out = new byte[36];
                // MD5 fills bytes 0 to 15 and SHA-1 fills bytes 16 to 35; each digest() call also
                // resets its inner hash for the next input.
                System.arraycopy(md5.digest(), 0, out, 0, 16);
                System.arraycopy(sha1.digest(), 0, out, 16, 20);
                return out;
            }

            protected int engineGetDigestLength() {
                // Fixed at 36, the size of the array that engineDigest fills.
                return 36;
            }

            protected void engineReset() {
                md5.reset();
                sha1.reset();
            }
        });
    }
}
