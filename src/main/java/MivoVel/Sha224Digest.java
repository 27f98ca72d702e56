/*
 * A Digest fixed to the SHA-224 algorithm.
 */
package MivoVel;

public class Sha224Digest extends Digest {
    public Sha224Digest() {
        super("SHA-224");
    }
}
