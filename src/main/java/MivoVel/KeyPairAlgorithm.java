package MivoVel;

/**
 * An asymmetric algorithm whose key pair is generated, imported and exported as KeyParameters.
 */
public abstract class KeyPairAlgorithm {
    protected int keySize;
    protected KeySizeRange[] keySizeRanges;

    /**
     * Generates a key pair of keySize bits first when none is set.
     */
    public abstract KeyParameters exportKeyParameters(boolean includePrivateParameters) throws CryptoException;

    public abstract void importKeyParameters(KeyParameters kp) throws CryptoException;

    public abstract String getAlgorithmName();

    public abstract String getAlgorithmUri();
}
