package MivoVel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * StringUtils plus the file helpers of the connector. Text files are UTF-8.
 */
public class CoreUtils extends StringUtils {
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static String readAllText(String path) {
        try {
            return Files.readString(Paths.get(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Writes the text, replacing any earlier content. */
    public static void writeAllText(String content, String path) throws IOException {
        Files.writeString(Paths.get(path), content, StandardCharsets.UTF_8);
    }

    public static void clearFile(String path) throws IOException {
        writeAllText("", path);
    }

    /** Deletes the file if it exists. */
    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Milliseconds since the epoch, 0 when the file does not exist. */
    public static long getLastModified(String path) {
        return new File(path).lastModified();
    }

    /**
     * Creates path + ".lock" holding a token (the owner's text, else a random one) and returns
     * the token; returns "" when the lock file exists already.
     */
    public static String tryCreateLock(Object owner, String path) throws IOException {
        File lockFile = new File(path + ".lock");
        if (!lockFile.createNewFile()) {
            return "";
        }
        String token = owner == null ? UUID.randomUUID().toString() : owner.toString();
        writeAllText(token, lockFile.getPath());
        return token;
    }

    /** Waits on the monitor for up to millis; an interrupt ends the wait early. */
    public static void waitOn(Object monitor, int millis, boolean ignoreInterrupt) throws InterruptedException {
        synchronized (monitor) {
            try {
                monitor.wait(millis);
            } catch (InterruptedException e) {
                if (!ignoreInterrupt) {
                    throw e;
                }
            }
        }
    }

    /** A path in this system's form, without a trailing separator. */
    public static String normalizePath(String path) {
        return new java.io.File(path).getPath();
    }
}
