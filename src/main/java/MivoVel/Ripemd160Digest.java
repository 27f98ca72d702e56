package MivoVel;

import java.security.Provider;

/**
 * RIPEMD-160, which the JDK lacks: from the alternate JCA provider (Bouncy Castle) when there is
 * one, else from the installed providers.
 */
public class Ripemd160Digest extends Digest {
    private static final Provider provider = new AlternateCryptoProvider().provider;

    public Ripemd160Digest() {
        super("RIPEMD160", provider);
    }
}
