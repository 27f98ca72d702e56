package MivoVel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * An open GET of the document a locator points to.
 */
public class ResourceStream {
    private final URLConnection connection;
    private InputStream body;

    public ResourceStream(ResourceLocator locator) throws IOException {
        connection = new URL(locator.getLocation()).openConnection();
        connection.setConnectTimeout(locator.getTimeout() * 1000);
        connection.setReadTimeout(locator.getTimeout() * 1000);
    }

    public InputStream getBody() throws IOException {
        if (body == null) body = connection.getInputStream();
        return body;
    }

    /** The charset named by the Content-Type header, or UTF-8. */
    public String getCharset() {
        String type = connection.getContentType();
        int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        return at < 0 ? "UTF-8" : type.substring(at + 8).replace("\"", "").split(";")[0].trim();
    }

    public void close() {
        try {
            if (body != null) body.close();
        } catch (IOException e) {
            // Nothing more is read from it.
        }
        if (connection instanceof HttpURLConnection) ((HttpURLConnection)connection).disconnect();
    }

    public void dispose() {
        close();
    }
}
