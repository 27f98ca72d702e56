package MivoVel;

/**
 * The raw private seed of an EdDSA key.
 */
public class EdPrivateParams extends EdPublicParams
{
    EdPrivateParams(byte[] raw)
    {
        super(raw);
    }
}
