/*
 * Wraps a javax.crypto.Mac in an anonymous MessageDigest, so HashAlgorithm's md updates, digests
 * and resets go to the MAC. setKey must run before any update, because the JCA Mac throws
 * IllegalStateException while uninitialised.
 */
package MivoVel;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A MAC such as HmacSHA256, hashed like a HashAlgorithm once setKey has keyed it.
 */
public class BlockCipher extends HashAlgorithm {
    private final Mac mac;

    BlockCipher(Mac mac) {
        this.mac = mac;
        md = new MessageDigest(mac.getAlgorithm()) {
            protected void engineUpdate(byte b) {
                mac.update(b);
            }

            protected void engineUpdate(byte[] b, int off, int len) {
                mac.update(b, off, len);
            }

            protected byte[] engineDigest() {
                // doFinal both returns the tag and resets the MAC, keeping the same key.
                return mac.doFinal();
            }

            protected int engineGetDigestLength() {
                return mac.getMacLength();
            }

            protected void engineReset() {
                mac.reset();
            }
        };
    }

    public void setKey(byte[] key) throws CryptoException {
        try {
            // The key spec takes the MAC's own algorithm name, and any init failure becomes a
            // CryptoException.
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        } catch (Exception x) {
            throw new CryptoException("Invalid MAC key: " + x.getMessage());
        }
    }
}
