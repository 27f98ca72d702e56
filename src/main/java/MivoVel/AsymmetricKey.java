package MivoVel;

/**
 * A key pair with its type: 1 RSA, 2 DSA, 3 EC, 4 EdDSA.
 */
public abstract class AsymmetricKey extends KeyHolder
{
    public int getType()
    {
        return getKeyType();
    }

    public boolean hasPrivate()
    {
        return privateKey != null;
    }
}
