package MivoVel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Hashtable;

/**
 * A key being read: RSA or DSA parameters (unsigned big-endian), or JCA keys, plus attributes.
 * type is 1 RSA, 2 DSA, 3 EC, 4 EdDSA.
 */
public class KeyBuilder
{
    public static class RsaParams { public byte[] modulus, publicExponent, privateExponent, prime1, prime2, crtCoefficient; }
    public static class DsaParams { public byte[] prime, subprime, generator, publicValue, privateValue; }

    public int type;
    public Hashtable attributes = new Hashtable();
    public RsaParams rsaParams = new RsaParams();
    public DsaParams dsaParams = new DsaParams();
    public PublicKey publicKey;
    public PrivateKey privateKey;

    public boolean isEmpty()
    {
        return publicKey == null && privateKey == null && rsaParams.modulus == null && dsaParams.prime == null;
    }
}
