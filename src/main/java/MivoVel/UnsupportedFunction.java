package MivoVel;

/**
 * A function the driver does not evaluate: it resolves, but is not supported.
 */
public class UnsupportedFunction implements FunctionDefinition {

    public boolean isResolved() {
        return true;
    }

    public boolean isSupported() {
        return false;
    }
}
