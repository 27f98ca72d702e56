package MivoVel;

/**
 * The request handler a connector creates; it adds nothing to the connector's own handling.
 */
public class RequestHandler {
}
