/*
 * A Digest fixed to the SHA-256 algorithm.
 */
package MivoVel;

public class Sha256Digest extends Digest {
    public Sha256Digest() {
        super("SHA-256");
    }
}
