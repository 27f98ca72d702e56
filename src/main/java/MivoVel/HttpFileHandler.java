/*
 * Reads files from http or https URLs: the folder and file name are joined into one URL, input is
 * streamed from it, and the modification time comes from a HEAD request. Calls that need a local
 * path fail with a ConnectorException.
 */
package MivoVel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Files read over http(s) with GET. Only reading and the Last-Modified time are supported.
 */
public class HttpFileHandler extends LocalFileHandler {
    private static String url(String folder, String filename) {
        return filename == null || filename.isEmpty() ? folder : folder.replaceAll("/$", "") + "/" + filename;
    }

    @Override
    protected Path path(String folder, String filename) throws ConnectorException {
        throw new ConnectorException("file_service", "The operation is not supported for " + url(folder, filename) + ".");
    }

    @Override
    public InputStream openInputStream(String folder, String filename, boolean binary) throws IOException {
        return new URL(url(folder, filename)).openStream();
    }

    @Override
    public String readText(String folder) throws IOException {
        try (InputStream in = openInputStream(folder, null, false)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The Last-Modified header, 0 when the server sends none. */
    @Override
    public long lastModified(String folder) throws IOException {
        // The folder string is the whole URL here; no file name is added.
        HttpURLConnection conn = (HttpURLConnection) new URL(folder).openConnection();
        try {
            conn.setRequestMethod("HEAD");
            return conn.getLastModified();
        } finally {
            conn.disconnect();
        }
    }
}
