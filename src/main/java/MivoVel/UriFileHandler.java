package MivoVel;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Local files named by file: URIs; other arguments (a copy target, say) are local paths.
 */
public class UriFileHandler extends LocalFileHandler {
    public UriFileHandler(ServiceContext context) {
    }

    @Override
    protected Path path(String folder, String filename) throws ConnectorException {
        if (!folder.regionMatches(true, 0, "file:", 0, 5)) {
            return super.path(folder, filename);
        }
        try {
            return super.path(Paths.get(URI.create(folder.replace('\\', '/'))).toString(), filename);
        } catch (IllegalArgumentException e) {
            throw new ConnectorException("file_service", "Invalid file URI " + folder + ": " + e.getMessage());
        }
    }
}
