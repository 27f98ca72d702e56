package MivoVel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The local folder of cached schema files (UTF-8 text). File errors are thrown with code "500".
 */
public class SchemaStore {
    /** Creates the folder when caching is enabled. */
    public static void prepare(ConnectionContext context, boolean enabled, String folder) throws ConnectorException {
        try {
            if (enabled && folder != null && folder.length() > 0) Files.createDirectories(Paths.get(folder));
        } catch (IOException e) {
            throw new ConnectorException("500", "Cannot create the folder " + folder + ": " + e.getMessage(), e);
        }
    }

    /**
     * Full paths of the files in folder whose names match the glob (or exact name), sorted; none
     * when the folder is not set or does not exist.
     */
    public static String[] findSchemas(ConnectionContext context, String folder, String pattern) throws ConnectorException {
        List<String> found = new ArrayList<String>();
        if (folder != null && folder.length() > 0 && Files.isDirectory(Paths.get(folder))) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(folder), pattern)) {
                for (Path file : files) {
                    if (Files.isRegularFile(file)) found.add(file.toString());
                }
            } catch (IOException e) {
                throw new ConnectorException("500", "Cannot list the folder " + folder + ": " + e.getMessage(), e);
            }
        }
        Collections.sort(found);
        return found.toArray(new String[found.size()]);
    }

    public static String load(ConnectionContext context, String path) throws ConnectorException {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new ConnectorException("500", "Cannot read the file " + path + ": " + e.getMessage(), e);
        }
    }

    public static void save(ConnectionContext context, String content, String path) throws ConnectorException {
        try {
            Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ConnectorException("500", "Cannot write the file " + path + ": " + e.getMessage(), e);
        }
    }
}
