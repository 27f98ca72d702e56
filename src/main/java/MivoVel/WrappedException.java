package MivoVel;

/**
 * Unchecked carrier for a StreamException thrown through a public facade; the cause is kept.
 */
public class WrappedException extends RuntimeException {

    public WrappedException(StreamException cause) {
        super(cause.getMessage(), cause);
    }
}
