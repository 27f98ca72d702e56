package MivoVel;

/**
 * A query bound to its plan.
 */
public class QueryTree {

    private final Scope scope;

    public QueryTree(Scope scope) {
        this.scope = scope;
    }

    public Scope getScope() {
        return scope;
    }
}
