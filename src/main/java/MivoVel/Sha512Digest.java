/*
 * A Digest fixed to the SHA-512 algorithm.
 */
package MivoVel;

public class Sha512Digest extends Digest {
    public Sha512Digest() {
        super("SHA-512");
    }
}
