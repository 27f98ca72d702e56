/*
 * Wraps a JCA EC key pair, taking the field size, the affine public point and the private scalar
 * when present.
 */
package MivoVel;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

/**
 * An EC key pair: curve (0 P-256, 1 P-384, 2 P-521), public point and private value.
 */
public class EcPrivateKey extends AsymmetricKey
{
    public int curveIndex;
    public BigInteger x, y, privateValue;

    EcPrivateKey(PublicKey pub, PrivateKey priv)
    {
        publicKey = pub;
        privateKey = priv;
        ECPublicKey ec = (ECPublicKey)pub;
        // keySize is the curve's field size in bits, such as 256 or 521, which KeyUtil.curveOf
        // turns into curveIndex.
        keySize = ec.getParams().getCurve().getField().getFieldSize();
        curveIndex = KeyUtil.curveOf(keySize);
        x = ec.getW().getAffineX();
        y = ec.getW().getAffineY();
        // Without a private key, privateValue stays null.
        if (priv != null)
            privateValue = ((ECPrivateKey)priv).getS();
    }

    public int getKeyType()
    {
        return 3;
    }
}
