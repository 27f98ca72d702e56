package MivoVel;

import java.security.Provider;
import java.security.Security;
import java.util.ServiceLoader;

/**
 * Uses a JCA provider that is on the class path but not installed, such as Bouncy Castle; the
 * installed ones when there is none.
 */
class AlternateCryptoProvider extends DefaultCryptoProvider {
    AlternateCryptoProvider() {
        for (Provider p : ServiceLoader.load(Provider.class)) {
            if (provider == null && Security.getProvider(p.getName()) == null) {
                provider = p;
            }
        }
    }
}
