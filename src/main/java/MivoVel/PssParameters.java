package MivoVel;

/**
 * RSASSA-PSS parameters (hash, mask generation, salt length, trailer field), a SEQUENCE.
 */
public class PssParameters extends Asn1Element
{
    public PssParameters()
    {
        tag = 0x30;
    }
}
