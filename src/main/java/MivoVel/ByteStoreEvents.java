package MivoVel;

/**
 * Messages and progress an Engine sends to its owner.
 */
public interface ByteStoreEvents {

    void onMessage(int code, String message);

    void onProgress(long total, int percent);

    /**
     * Receives the events a ByteStore forwards.
     */
    interface Listener extends ByteStoreEvents {
    }
}
