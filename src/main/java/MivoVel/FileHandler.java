package MivoVel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes files in one kind of store. A file is folder plus filename; an empty
 * filename means the folder argument is the file itself.
 */
public interface FileHandler {
    InputStream openInputStream(String folder, String filename, boolean binary) throws IOException, ConnectorException;

    OutputStream openOutputStream(String folder, String filename, boolean binary) throws IOException, ConnectorException;

    void copyFile(String sourcefilepath, String targetfilepath) throws IOException, ConnectorException;

    void delete(String folder) throws IOException, ConnectorException;

    void mkdirs(String folder) throws IOException, ConnectorException;

    String readText(String folder) throws IOException, ConnectorException;

    long lastModified(String folder) throws IOException, ConnectorException;
}
