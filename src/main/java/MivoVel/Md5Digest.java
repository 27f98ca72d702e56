/*
 * A Digest built on the algorithm named MD5.
 */
package MivoVel;

public class Md5Digest extends Digest {
    public Md5Digest() {
        super("MD5");
    }
}
