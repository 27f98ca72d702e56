package MivoVel;

import java.io.IOException;

/**
 * The whole file service: a FileHandler plus moving, listing and path operations.
 */
public interface FileService extends FileHandler {
    void appendFile(String folder, String filename, String content) throws IOException, ConnectorException;

    void moveFile(String sourcefolder, String targetfolder, String filename) throws IOException, ConnectorException;

    /** Creates the file when missing, else sets its modification time to now. */
    void touch(String folder, String filename) throws IOException, ConnectorException;

    void setLastModified(String folder, String filename) throws IOException, ConnectorException;

    /** The entries of path whose names match the glob pattern; type "file" or "directory" filters. */
    FileEntry[] listFiles(String pattern, String path, String type) throws IOException, ConnectorException;

    boolean isSameFile(String folder1, String folder2) throws IOException, ConnectorException;

    String resolvePath(String basedir, String path) throws IOException, ConnectorException;

    String getCanonicalPath(String folder) throws IOException, ConnectorException;
}
