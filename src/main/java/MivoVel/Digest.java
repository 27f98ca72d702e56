/*
 * Constructors hand an algorithm name and optional Provider to HashAlgorithm, or set md directly
 * from an existing MessageDigest.
 */
package MivoVel;

import java.security.MessageDigest;
import java.security.Provider;

/**
 * A named hash; the subclasses fix the algorithm.
 */
public class Digest extends HashAlgorithm {
    protected Digest() {
    }

    protected Digest(String algorithm) {
        super(algorithm, null);
    }

    protected Digest(String algorithm, Provider provider) {
        super(algorithm, provider);
    }

    protected Digest(MessageDigest md) {
        this.md = md;
    }
}
