package MivoVel;

/**
 * DER bytes kept as given, without parsing.
 */
public class DerBlob
{
    private byte[] encoded;

    public void setEncoded(byte[] encoded)
    {
        this.encoded = encoded;
    }

    public byte[] getEncoded()
    {
        return encoded;
    }
}
