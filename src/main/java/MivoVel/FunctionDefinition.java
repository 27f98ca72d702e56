package MivoVel;

/**
 * What a function call resolves to: whether it resolved, and whether the driver can run it.
 */
public interface FunctionDefinition {

    boolean isResolved();

    boolean isSupported();
}
