package MivoVel;

/**
 * An element written to an EntryOutput as its data bytes tagged with its type.
 */
abstract class OutputEntry {
    int type;
    byte[] data;

    public abstract void writeTo(EntryOutput ostream) throws AuthException;
}
