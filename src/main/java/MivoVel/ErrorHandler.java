package MivoVel;

/**
 * The error handler a connector creates; it adds nothing to the connector's own handling.
 */
public class ErrorHandler {
}
