package MivoVel;

/**
 * RC2-CBC parameters (version and IV), a SEQUENCE.
 */
public class Rc2Parameters extends Asn1Element
{
    public Rc2Parameters()
    {
        tag = 0x30;
    }
}
