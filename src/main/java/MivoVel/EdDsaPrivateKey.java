/*
 * Wraps an EdDSA key pair whose curve is chosen from the parameter-spec name. publicParams cuts
 * the raw key from the end of the public key's encoding, and privateParams takes the private key
 * bytes.
 */
package MivoVel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.EdECPrivateKey;
import java.security.spec.NamedParameterSpec;
import java.util.Arrays;

/**
 * An EdDSA key pair; curveId is 3 for Ed25519 and 4 for Ed448.
 */
public class EdDsaPrivateKey extends AsymmetricKey
{
    public int curveId;

    EdDsaPrivateKey(PublicKey pub, PrivateKey priv)
    {
        publicKey = pub;
        privateKey = priv;
        // Any curve name other than Ed25519 is taken as 4.
        curveId = "Ed25519".equals(((NamedParameterSpec)((java.security.interfaces.EdECKey)pub).getParams()).getName()) ? 3 : 4;
        // The recorded sizes are 256 bits for Ed25519 and 456 bits otherwise.
        keySize = curveId == 3 ? 256 : 456;
    }

    public Object publicParams()
    {
        byte[] spki = publicKey.getEncoded();
        // The raw public key is the last 32 (Ed25519) or 57 bytes of the X.509 encoding.
        return new EdPublicParams(Arrays.copyOfRange(spki, spki.length - (curveId == 3 ? 32 : 57), spki.length));
    }

    public Object privateParams()
    {
        // getBytes returns an Optional, and get throws NoSuchElementException when it is empty.
        return new EdPrivateParams(((EdECPrivateKey)privateKey).getBytes().get());
    }

    public int getKeyType()
    {
        return 4;
    }
}
