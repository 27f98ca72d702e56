package MivoVel;

/**
 * Base of the helpers that work for one request context.
 */
public abstract class BaseHandler {
    protected ConnectionContext context;
}
