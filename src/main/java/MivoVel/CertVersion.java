package MivoVel;

/**
 * The X.509 version field: 0 for V1, 1 for V2, 2 for V3.
 */
public class CertVersion
{
    public int value;
}
