/*
 * A Digest built on the algorithm named MD2.
 */
package MivoVel;

public class Md2Digest extends Digest {
    public Md2Digest() {
        super("MD2");
    }
}
