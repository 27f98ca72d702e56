package MivoVel;

/**
 * RSAES-OAEP parameters (hash, mask generation, label source), a SEQUENCE.
 */
public class OaepParameters extends Asn1Element
{
    public OaepParameters()
    {
        tag = 0x30;
    }
}
