package MivoVel;

/**
 * The label of id-pSpecified, an OCTET STRING.
 */
public class PSourceParameters extends Asn1Element
{
    public PSourceParameters()
    {
        tag = 0x04;
    }
}
