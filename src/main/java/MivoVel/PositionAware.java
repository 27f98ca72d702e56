package MivoVel;

/**
 * Reports a position in bytes.
 */
public interface PositionAware {
    long getPosition();
}
