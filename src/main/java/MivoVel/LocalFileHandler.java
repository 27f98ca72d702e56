/*
 * Carries out the FileService operations on the local file system through java.nio.file calls.
 * Every method turns its folder and optional filename into a Path through path(). A null or empty
 * filename therefore means the folder string names the target itself. No state is kept between
 * calls: each call acts on the file system directly. Copy and move overwrite an existing target,
 * and appendFile creates a missing file.
 */
package MivoVel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the local file system. Text is UTF-8.
 */
public class LocalFileHandler implements FileService {
    public static LocalFileHandler create(ServiceContext context) {
        // The context is ignored, and each call returns a new handler.
        return new LocalFileHandler();
    }

    /** The file for folder plus filename. */
    protected Path path(String folder, String filename) throws ConnectorException {
        Path p = Paths.get(folder);
        // An absolute filename replaces the folder, because Path.resolve returns an absolute
        // argument unchanged.
        return filename == null || filename.isEmpty() ? p : p.resolve(filename);
    }

    @Override
    public InputStream openInputStream(String folder, String filename, boolean binary) throws IOException, ConnectorException {
        // The binary flag is not read, so bytes pass through unchanged either way.
        return Files.newInputStream(path(folder, filename));
    }

    @Override
    public OutputStream openOutputStream(String folder, String filename, boolean binary) throws IOException, ConnectorException {
        // With no open options, a missing file is created and an existing one is truncated to zero
        // length.
        return Files.newOutputStream(path(folder, filename));
    }

    @Override
    public void copyFile(String sourcefilepath, String targetfilepath) throws IOException, ConnectorException {
        Files.copy(path(sourcefilepath, null), path(targetfilepath, null), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public void appendFile(String folder, String filename, String content) throws IOException, ConnectorException {
        // CREATE with APPEND keeps any existing content and creates the file when it is absent.
        Files.writeString(path(folder, filename), content, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
            StandardOpenOption.APPEND);
    }

    @Override
    public void delete(String folder) throws IOException, ConnectorException {
        // No error is raised when the path is absent, but a non-empty directory makes the call
        // throw.
        Files.deleteIfExists(path(folder, null));
    }

    @Override
    public void moveFile(String sourcefolder, String targetfolder, String filename) throws IOException, ConnectorException {
        Files.move(path(sourcefolder, filename), path(targetfolder, filename), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public void touch(String folder, String filename) throws IOException, ConnectorException {
        // An existing file gets the current time as its modification time, and a missing one is
        // created empty.
        if (Files.exists(path(folder, filename))) {
            setLastModified(folder, filename);
        } else {
            Files.createFile(path(folder, filename));
        }
    }

    @Override
    public void mkdirs(String folder) throws IOException, ConnectorException {
        // Missing parent directories are created too, and an existing directory is not an error.
        Files.createDirectories(path(folder, null));
    }

    @Override
    public void setLastModified(String folder, String filename) throws IOException, ConnectorException {
        Files.setLastModifiedTime(path(folder, filename), FileTime.fromMillis(System.currentTimeMillis()));
    }

    @Override
    public String readText(String folder) throws IOException, ConnectorException {
        return Files.readString(path(folder, null), StandardCharsets.UTF_8);
    }

    /** 0 when the file does not exist. */
    @Override
    public long lastModified(String folder) throws IOException, ConnectorException {
        Path p = path(folder, null);
        return Files.exists(p) ? Files.getLastModifiedTime(p).toMillis() : 0;
    }

    @Override
    public FileEntry[] listFiles(String pattern, String path, String type) throws IOException, ConnectorException {
        List<FileEntry> entries = new ArrayList<FileEntry>();
        // The pattern is a glob such as "*.csv", and try-with-resources closes the directory
        // stream.
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(path(path, null), pattern)) {
            for (Path p : dir) {
                boolean directory = Files.isDirectory(p);
                // A null or empty type keeps every entry. A type starting with "d" in any case
                // keeps only directories, and any other type, such as "File", keeps only
                // non-directories.
                if (type == null || type.isEmpty() || directory == type.toLowerCase().startsWith("d")) {
                    // Directories report size 0 rather than the size that Files.size gives.
                    entries.add(new FileEntry(p.getFileName().toString(), p.toString(), directory,
                        directory ? 0 : Files.size(p), Files.getLastModifiedTime(p).toMillis()));
                }
            }
        }
        return entries.toArray(new FileEntry[0]);
    }

    @Override
    public boolean isSameFile(String folder1, String folder2) throws IOException, ConnectorException {
        return Files.isSameFile(path(folder1, null), path(folder2, null));
    }

    @Override
    public String resolvePath(String basedir, String path) throws IOException, ConnectorException {
        return path(basedir, path).toString();
    }

    @Override
    public String getCanonicalPath(String folder) throws IOException, ConnectorException {
        // Relative paths resolve against the working directory, and symbolic links and "." or ".."
        // parts are resolved.
        return path(folder, null).toFile().getCanonicalPath();
    }
}
