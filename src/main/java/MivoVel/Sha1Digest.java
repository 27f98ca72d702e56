/*
 * A Digest fixed to the SHA-1 algorithm.
 */
package MivoVel;

public class Sha1Digest extends Digest {
    public Sha1Digest() {
        super("SHA-1");
    }
}
