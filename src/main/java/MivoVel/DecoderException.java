package MivoVel;

/**
 * Decoding failure with a code: 101 bad data or parameters, 130 out of input, 153 out of memory.
 */
class DecoderException extends StreamException {

    DecoderException(int code, String message) {
        super(code, message);
    }
}
