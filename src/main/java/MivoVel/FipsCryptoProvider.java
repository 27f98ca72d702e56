package MivoVel;

/**
 * Refuses the hashes that FIPS 140 does not approve (MD2, MD5, MD5+SHA-1, RIPEMD-160).
 */
class FipsCryptoProvider extends DefaultCryptoProvider {
    @Override
    public String getName() {
        return "FIPS Crypto Provider";
    }

    @Override
    protected Digest digest(String name) throws CryptoException {
        Digest d = super.digest(name);
        if (d instanceof Md2Digest || d instanceof Md5Digest || d instanceof Md5Sha1Digest || d instanceof Ripemd160Digest) {
            throw new CryptoException("Hash not allowed in FIPS mode: " + name);
        }
        return d;
    }
}
