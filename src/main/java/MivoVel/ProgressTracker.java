package MivoVel;

import java.util.Hashtable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A named slot shared by the whole process: at most count trackers of one name hold it at once.
 */
public class ProgressTracker {
    private static final Hashtable<String, Semaphore> slots = new Hashtable<String, Semaphore>();
    private final Semaphore slot;
    private boolean held;

    public ProgressTracker(int count, String name) {
        slot = slots.computeIfAbsent(name, key -> new Semaphore(count));
    }

    /**
     * Waits up to timeout milliseconds for the slot; the work goes on without it when the time
     * runs out.
     */
    public void setTimeout(int timeout) {
        try {
            held = slot.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void close() {
        if (held) {
            held = false;
            slot.release();
        }
    }
}
