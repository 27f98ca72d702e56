/*
 * Returns length random bytes obtained from CryptoUtils.randomBytes.
 */
package MivoVel;

class SecureRandomBytes {
    static byte[] next(int length) {
        return CryptoUtils.randomBytes(null, length);
    }
}
