/*
 * Holds one process-wide default crypto provider and the static methods that choose it, while each
 * concrete provider implements the abstract methods that create digests, signers, verifiers,
 * ciphers, key pair generators and MACs. setFipsMode replaces the default through createProvider,
 * and isFipsMode reports whether the current default is the FIPS provider.
 */
package MivoVel;

abstract class CryptoProviderFactory {
	private static CryptoProviderFactory defaultProvider = new DefaultCryptoProvider();

	public static Object instantiate(Class clazz) throws Exception {
		return clazz.newInstance();
	}

	public static void setFipsMode(boolean fips) {
		setDefaultProvider(CryptoProviderFactory.createProvider(fips ? 2 : 1));
	}
	
	public static boolean isFipsMode() {
		return defaultProvider instanceof FipsCryptoProvider;
	}

	public static void setDefaultProvider(Object provider) {
		// Takes either a provider instance or a provider name; an empty name or the default
		// provider's own name restores the default, and other names build a NamedCryptoProvider.
		// Any other argument type leaves the default unchanged.
		if (provider instanceof CryptoProviderFactory) {
			defaultProvider = (CryptoProviderFactory)provider;
		} else if (provider instanceof String) {
			String pname = (String)provider;
			if (pname != null && pname.length() != 0 && !TextUtil.matches(pname, "/n software Default Crypto Provider")) {
				try {
					defaultProvider = new NamedCryptoProvider(pname);
				} catch (Exception x) {
					throw new TlsProtocolException(x, 202, "Could not set default crypto provider: " + TlsProtocolException.describe(x));
				}
			} else {
				defaultProvider = new DefaultCryptoProvider();
			}
		}
	}

	public static CryptoProviderFactory getDefaultProvider() {
		return defaultProvider;
	}

	public static CryptoProviderFactory createProvider(int type) {
		// Type 2 gives the FIPS provider, 3 the alternate one, and any other value the default.
		return (2 == type) ? (CryptoProviderFactory)new FipsCryptoProvider() :
			(3 == type) ? (CryptoProviderFactory)new AlternateCryptoProvider() : (CryptoProviderFactory)new DefaultCryptoProvider();
	}
	
	public abstract String getName();
	public abstract HashAlgorithm createDigest(String name) throws CryptoException;
	public abstract Digest createSigner(String oid) throws CryptoException;
	public abstract Digest createVerifier(String oid) throws CryptoException;
	public abstract CipherAlgorithm createCipher(String oid) throws CryptoException;
	public abstract KeyPairAlgorithm createKeyPairGenerator(String oid) throws CryptoException;
	public abstract BlockCipher createMac(String algorithm) throws CryptoException;
}
;
