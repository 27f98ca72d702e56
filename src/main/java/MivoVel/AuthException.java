package MivoVel;

/**
 * Raised when an authorization value cannot be resolved or written.
 */
public class AuthException extends Exception {
}
