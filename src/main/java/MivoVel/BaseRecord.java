package MivoVel;

import java.security.MessageDigest;

/**
 * A SHA-3 digest of bitLength output bits; blockLength is its rate in bytes. Subclasses set both
 * before init().
 */
public class BaseRecord extends Digest {
    protected int bitLength;
    protected int blockLength;

    protected void init() throws Exception {
        md = MessageDigest.getInstance("SHA3-" + bitLength);
    }

    /**
     * Copies the running state, so target goes on from the same input.
     */
    protected void copyTo(BaseRecord target) throws CloneNotSupportedException {
        target.md = (MessageDigest) md.clone();
    }
}
