/*
 * Routes each file operation to a backend chosen from the URI scheme of its first path argument.
 * Paths with http or https go to an HTTP handler, and paths with file go to a URI handler. Other
 * parsed paths and unparsable paths go to a local handler built from the shared ServiceContext.
 * Every public method calls selectBackend and then forwards all its arguments unchanged to the
 * chosen handler. The router stores no handler, so a new choice is made on each call.
 */
package MivoVel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class FileServiceRouter implements FileService
{
    private static final String tag = "SP";
    public static final char READ_MODE = 'r';
    public static final char WRITE_MODE = 'w';
    public static final char UPDATE_MODE = '+';
    public static final char FUNCTION_MODE = 'f';
    /**
     * Handed to the local and file-URI handlers that selectBackend builds; the HTTP handler is
     * built without it.
     */
    private ServiceContext context;

    public FileServiceRouter(ServiceContext context)
    {
        this.context = context;
    }

    @Override
    public InputStream openInputStream(String folder, String filename, boolean binary) throws IOException, ConnectorException
    {
        FileHandler handler = selectBackend(folder);

        return handler.openInputStream(folder, filename, binary);
    }

    @Override
    public OutputStream openOutputStream(String folder, String filename, boolean binary) throws IOException, ConnectorException
    {
        FileHandler handler = selectBackend(folder);

        return handler.openOutputStream(folder, filename, binary);
    }

    @Override
    public void copyFile(String sourcefilepath, String targetfilepath) throws IOException, ConnectorException
    {
        // Only the source path picks the handler, which then gets both paths, so a copy from a
        // local path to an http target is run by the local handler.
        FileHandler srchandler = selectBackend(sourcefilepath);

        srchandler.copyFile(sourcefilepath, targetfilepath);
    }

    @Override
    public void appendFile(String folder, String filename, String content) throws IOException, ConnectorException
    {
        // Here and in the other methods that cast, the chosen handler is used through FileService,
        // so it must implement that interface as well as FileHandler or the cast throws
        // ClassCastException.
        FileService handler = (FileService) selectBackend(folder);

        handler.appendFile(folder, filename, content);
    }

    @Override
    public void delete(String folder) throws IOException, ConnectorException
    {
        FileHandler handler = selectBackend(folder);

        handler.delete(folder);
    }

    @Override
    public void moveFile(String sourcefolder, String targetfolder, String filename) throws IOException, ConnectorException
    {
        FileService srchandler = (FileService) selectBackend(sourcefolder);
        FileService target = (FileService) selectBackend(targetfolder);

        srchandler.moveFile(sourcefolder, targetfolder, filename);
    }

    @Override
    public void touch(String folder, String filename) throws IOException, ConnectorException
    {
        FileService handler = (FileService) selectBackend(folder);

        handler.touch(folder, filename);
    }

    @Override
    public void mkdirs(String folder) throws IOException, ConnectorException
    {
        FileHandler handler = selectBackend(folder);

        handler.mkdirs(folder);
    }

    @Override
    public void setLastModified(String folder, String filename) throws IOException, ConnectorException
    {
        FileService handler = (FileService) selectBackend(folder);

        handler.setLastModified(folder, filename);
    }

    @Override
    public String readText(String folder) throws IOException, ConnectorException
    {
        FileHandler handler = selectBackend(folder);

        return handler.readText(folder);
    }

    @Override
    public long lastModified(String folder) throws IOException, ConnectorException
    {
        FileHandler handler = selectBackend(folder);

        return handler.lastModified(folder);
    }

    private FileHandler selectBackend(String folder) throws ConnectorException
    {
        FileHandler handler = null;
        URI uri;

        // Backslashes become forward slashes first, so C:\data\a.txt becomes C:/data/a.txt, which
        // URI parses with the one-letter scheme C and which then falls to the local handler as an
        // absolute URI.
        folder = folder.replace('\\', '/');

        try
        {
            // URI.create throws IllegalArgumentException on characters such as spaces, and any
            // path it rejects is handled as a local file.
            uri = URI.create(folder);
        }
        catch (Exception ex)
        {
            // TREAT AS FILE
            return LocalFileHandler.create(context);
        }

        if (uri.getScheme() != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https")))
        {
            handler = new HttpFileHandler();
        }
        else if (uri.getScheme() != null && uri.getScheme().equals("file"))
        {
            handler = new UriFileHandler(context);
        }
        else if (uri.isAbsolute() || uri.getScheme() == null)
        {
            handler = LocalFileHandler.create(context);
        }
        else
        {
            throw new ConnectorException("file_service", "The URI scheme " + uri.getScheme() + " is not supported by file service.");
        }

        return handler;
    }

    @Override
    public FileEntry[] listFiles(String pattern, String path, String type) throws IOException, ConnectorException
    {
        // The pattern, not the path, chooses the backend.
        FileService handler = (FileService) selectBackend(pattern);

        return handler.listFiles(pattern, path, type);
    }

    @Override
    public boolean isSameFile(String folder1, String folder2) throws IOException, ConnectorException
    {
        FileService handler = (FileService) selectBackend(folder1);

        return handler.isSameFile(folder1, folder2);
    }

    @Override
    public String resolvePath(String basedir, String path) throws IOException, ConnectorException
    {
        FileService handler = (FileService) selectBackend(basedir);

        return handler.resolvePath(basedir, path);
    }

    @Override
    public String getCanonicalPath(String folder) throws IOException, ConnectorException
    {
        FileService handler = (FileService) selectBackend(folder);

        return handler.getCanonicalPath(folder);
    }
}
