/*
 * Wraps a transform so that each process call runs a complete doFinal over one slice of input.
 */
package MivoVel;

/**
 * A one-shot transform.
 */
class CipherInstance
{
    private final CipherResult transform;

    CipherInstance(CipherResult transform)
    {
        this.transform = transform;
    }

    byte[] process(byte[] data, int offset, int length) throws Exception
    {
        return transform.doFinal(data, offset, length);
    }
}
