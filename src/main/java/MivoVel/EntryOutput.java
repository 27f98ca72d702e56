package MivoVel;

/**
 * Receives typed entries.
 */
interface EntryOutput {
    void write(byte[] data, int type) throws AuthException;
}
