package MivoVel;

/**
 * One entry of a folder listing; lastModified is in milliseconds since the epoch.
 */
public record FileEntry(String name, String path, boolean directory, long size, long lastModified) {
}
