package MivoVel;

/**
 * A store of text values by key, with a lock that callers take around a read and write.
 */
public interface KeyValueStore {
    boolean isValid(String key) throws Exception;

    String read(String key) throws Exception;

    /** Waits until the lock is held; a lock older than nWaitSeconds counts as stale. */
    void acquireLock(String key, int nWaitSeconds) throws Exception;

    void write(String key, String content) throws Exception;

    void releaseLock(String key) throws Exception;
}
