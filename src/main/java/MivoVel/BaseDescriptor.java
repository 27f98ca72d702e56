package MivoVel;

/**
 * A description of a column or parameter sent on the wire.
 */
public class BaseDescriptor {
}
