package MivoVel;

/**
 * RSA key parameters as unsigned big-endian bytes; private parts are null when absent.
 */
public class KeyParameters {
    public byte[] modulus, exponent, d, p, q, dp, dq, inverseQ;
}
