/*
 * Checks LockingFileStore, a file-backed value store guarded by a lock file at path + ".lock". The
 * tests cover reads and writes, a second lock blocking until the first is released, and the
 * takeover of an old, stale lock file.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockingFileStoreTest {
    @TempDir
    Path dir;

    @Test
    void writeReplacesAndMissingReadsNull() throws Exception {
        // The sub directory does not exist yet, and reading and writing still work.
        LockingFileStore store = new LockingFileStore(dir.resolve("sub/oauth.txt").toString());
        assertNull(store.read("k"));
        store.write("k", "first value");
        store.write("k", "2nd");
        // The read under another key returns the latest value written under "k", so the store
        // keeps a single value whatever the key.
        assertEquals("2nd", store.read("other key"));
    }

    @Test
    void secondLockWaitsForRelease() throws Exception {
        String path = dir.resolve("store.txt").toString();
        LockingFileStore holder = new LockingFileStore(path);
        holder.acquireLock("k", 5);
        // acquireLock creates the .lock file next to the store.
        assertTrue(new File(path + ".lock").exists());
        long[] acquiredAt = new long[1];
        Thread other = new Thread(() -> {
            try {
                new LockingFileStore(path).acquireLock("k", 5);
                acquiredAt[0] = System.currentTimeMillis();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        other.start();
        // The pause gives the other thread time to start waiting on the held lock before it is
        // released.
        Thread.sleep(400);
        long releasedAt = System.currentTimeMillis();
        holder.releaseLock("k");
        other.join(5000);
        // The timestamps prove the second acquire finished only after the release.
        assertTrue(acquiredAt[0] >= releasedAt, "the waiting store took a lock that was still held");
        // The waiting store made the lock file again when it took the lock.
        assertTrue(new File(path + ".lock").exists());
    }

    @Test
    void staleLockIsTakenOver() throws Exception {
        String path = dir.resolve("store.txt").toString();
        File lock = new File(path + ".lock");
        assertTrue(lock.createNewFile());
        // The lock file is backdated ten seconds, making it older than the 2 passed to acquireLock
        // below.
        assertTrue(lock.setLastModified(System.currentTimeMillis() - 10000));
        assertTimeoutPreemptively(Duration.ofSeconds(1), () -> new LockingFileStore(path).acquireLock("k", 2));
        // Taking the lock over refreshes the file's modification time.
        assertTrue(lock.lastModified() > System.currentTimeMillis() - 5000);
    }
}
