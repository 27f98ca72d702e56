package MivoVel;

import java.security.Security;

/**
 * Uses the installed JCA provider of the given name.
 */
class NamedCryptoProvider extends DefaultCryptoProvider {
    NamedCryptoProvider(String name) throws Exception {
        provider = Security.getProvider(name);
        if (provider == null) {
            throw new CryptoException("Crypto provider not found: " + name);
        }
    }
}
