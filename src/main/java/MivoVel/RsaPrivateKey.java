/*
 * Holds an RSA public key with an optional private key, and copies their numbers into public
 * fields for callers that work with the raw parameters.
 */
package MivoVel;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * An RSA key pair and its parameters; the private ones are null without a private key.
 */
public class RsaPrivateKey extends AsymmetricKey
{
    public BigInteger modulus, publicExponent, privateExponent, primeP, primeQ, inverseQ;

    RsaPrivateKey(PublicKey pub, PrivateKey priv)
    {
        publicKey = pub;
        privateKey = priv;
        modulus = ((RSAPublicKey)pub).getModulus();
        publicExponent = ((RSAPublicKey)pub).getPublicExponent();
        // keySize is the bit length of the modulus, for example 2048 for a 2048-bit key.
        keySize = modulus.bitLength();
        if (priv instanceof RSAPrivateKey)
            privateExponent = ((RSAPrivateKey)priv).getPrivateExponent();
        // The primes and the CRT coefficient exist only on a CRT private key. Otherwise they stay
        // null, even when privateExponent is set.
        if (priv instanceof RSAPrivateCrtKey)
        {
            primeP = ((RSAPrivateCrtKey)priv).getPrimeP();
            primeQ = ((RSAPrivateCrtKey)priv).getPrimeQ();
            inverseQ = ((RSAPrivateCrtKey)priv).getCrtCoefficient();
        }
    }

    public int getKeyType()
    {
        return 1;
    }
}
