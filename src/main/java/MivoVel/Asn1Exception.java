package MivoVel;

/**
 * A value that cannot be written as ASN.1.
 */
public class Asn1Exception extends Exception
{
    public Asn1Exception(String message)
    {
        super(message);
    }
}
