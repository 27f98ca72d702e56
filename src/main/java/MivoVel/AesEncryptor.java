/*
 * Builds a JCA AES cipher in encrypt mode from numeric mode and padding codes and passes it to
 * CipherEngine.
 */
package MivoVel;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption. Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB (feedbackSize bits), 6 CTR; padding: 1 none,
 * 2 PKCS#7.
 */
class AesEncryptor extends CipherEngine {
    private static final String[] modes = { "", "CBC", "ECB", "OFB", "CFB", "CTS", "CTR" };

    AesEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws CipherException {
        super(open(key, iv, mode, padding, feedbackSize));
    }

    private static Cipher open(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws CipherException {
        try {
            // The transformation is assembled from the codes, and only OFB and CFB carry the
            // feedback size. For example, mode 4, feedbackSize 8 and padding 1 give
            // "AES/CFB8/NoPadding".
            Cipher c = Cipher.getInstance("AES/" + modes[mode] + (mode == 3 || mode == 4 ? feedbackSize : "") + "/" + (padding == 1 ? "NoPadding" : padding == 2 ? "PKCS5Padding" : "?"));
            // ECB takes no IV, so null is passed for mode 2, and every other mode wraps iv.
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), mode == 2 ? null : new IvParameterSpec(iv));
            return c;
        } catch (Exception x) {
            // Any JCA failure, such as an unknown transformation or a bad key length, becomes a
            // CipherException carrying the cause's text.
            throw new CipherException("Cannot create the AES encryptor: " + x);
        }
    }
}
