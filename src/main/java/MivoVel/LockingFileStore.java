/*
 * Keeps one text value in a single file at a fixed path and ignores the key passed to every
 * method. The file is guarded by a sibling file whose name adds .lock. acquireLock loops until
 * CoreUtils.tryCreateLock returns a non-empty token, and it deletes a lock file that stays
 * unchanged past the wait time; releaseLock deletes the lock file. write replaces the whole file,
 * and read returns null when the file is absent.
 */
package MivoVel;

import java.io.File;

class LockingFileStore implements KeyValueStore
{

    /**
     * Static, so every instance shares one monitor for the 50 ms waits between lock attempts.
     */
    private static final Object lock = new Object();
    private String path;

    LockingFileStore(String fullPath)
    {
        path = fullPath;
    }

    private String lockPath()
    {
        return path + ".lock";
    }

    /**
     * Makes the parent folder with any missing folders above it.
     */
    private void ensureParentDir()
    {
        String parent = new File(path).getParent();

        if (!CoreUtils.isNullOrEmpty(parent))
        {
            File fileops = new File(parent);

            if (!fileops.exists())
            {
                fileops.mkdirs();
            }
        }
    }

    @Override
    public boolean isValid(String key) throws Exception
    {
        return true;
    }

    @Override
    public String read(String key) throws Exception
    {
        String retval = null;

        if (!CoreUtils.fileExists(path))
        {
            return null;
        }

        retval = CoreUtils.readAllText(path);

        return retval;
    }

    @Override
    public void acquireLock(String key, int nWaitSeconds) throws Exception
    {
        ensureParentDir();
        // The int seconds are multiplied by a long, so 30 gives 30000 ms with no int overflow.
        long lLockTimeout = nWaitSeconds * 1000L;
        String lockFilePath = lockPath();

        String token = CoreUtils.tryCreateLock(null, path);
        long t = System.currentTimeMillis();
        long timeout = System.currentTimeMillis() + lLockTimeout;

        // A stale lock file is removed before waiting
        if (CoreUtils.getLastModified(lockFilePath) < t - lLockTimeout)
        {
            CoreUtils.deleteFile(lockFilePath);
        }

        while (token.equals(""))
        {
            CoreUtils.waitOn(lock, 50, true);
            long now = System.currentTimeMillis();

            // A lock file modified after t shows its holder is still active, so the deadline
            // restarts from now instead of the lock being broken.
            if (CoreUtils.getLastModified(lockFilePath) > t)
            {
                t = now;
                timeout = System.currentTimeMillis() + lLockTimeout;
            }
            else if (now > timeout)
            {
                CoreUtils.deleteFile(lockFilePath);
                t = now;
                timeout = System.currentTimeMillis() + lLockTimeout;
            }
            else
            {
                token = CoreUtils.tryCreateLock(null, path);
            }
        }
    }

    @Override
    public void write(String key, String content) throws Exception
    {
        ensureParentDir();

        if (CoreUtils.fileExists(path))
        {
            CoreUtils.clearFile(path);
        }

        CoreUtils.writeAllText(content, path);
    }

    @Override
    public void releaseLock(String key) throws Exception
    {
        CoreUtils.deleteFile(lockPath());
    }
}
