package MivoVel;

/**
 * The raw encoding of an EdDSA public key (32 or 57 bytes).
 */
public class EdPublicParams
{
    private final byte[] raw;

    EdPublicParams(byte[] raw)
    {
        this.raw = raw;
    }

    public byte[] encoded()
    {
        return raw;
    }
}
