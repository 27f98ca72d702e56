package MivoVel;

/**
 * Base of decoders driven a step at a time: compressed bytes are appended to input, decoded bytes
 * go to output, and state records where decoding stands.
 */
abstract class StreamDecoder {
    int state;
    final BitBuffer input = new BitBuffer();
    OutputWindow output;

    /**
     * Decodes what input allows; true on the call that reaches the end of the data.
     */
    protected abstract boolean decodeSymbols();

    public abstract void resetState();
}
