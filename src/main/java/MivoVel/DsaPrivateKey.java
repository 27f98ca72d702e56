/*
 * Wraps a JCA DSA key pair, copying p, q, g and y from the public key, and x when a private key is
 * given.
 */
package MivoVel;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;

/**
 * A DSA key pair and its parameters.
 */
public class DsaPrivateKey extends AsymmetricKey
{
    public BigInteger prime, subprime, generator, publicValue, privateValue;

    DsaPrivateKey(PublicKey pub, PrivateKey priv)
    {
        publicKey = pub;
        privateKey = priv;
        // pub must be a DSAPublicKey, otherwise the cast throws ClassCastException.
        DSAParams params = ((DSAPublicKey)pub).getParams();
        prime = params.getP();
        subprime = params.getQ();
        generator = params.getG();
        publicValue = ((DSAPublicKey)pub).getY();
        // keySize is the bit length of the prime p.
        keySize = prime.bitLength();
        if (priv != null)
            privateValue = ((DSAPrivateKey)priv).getX();
    }

    public int getKeyType()
    {
        // Key type code 2 marks DSA among the AsymmetricKey kinds.
        return 2;
    }
}
