package MivoVel;

/**
 * Receives the messages of keys that failed to load.
 */
interface ErrorReporter {
    void report(String message, int length);
}
