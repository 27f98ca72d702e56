/*
 * Checks that FileServiceRouter reads the same file through a plain filesystem path and through a
 * file: URI, and that it treats both forms as the same file.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServiceRouterTest {
    @TempDir
    Path dir;

    /**
     * Built with null; the local and file: URI paths used here do not need that argument.
     */
    private final FileServiceRouter router = new FileServiceRouter(null);

    @Test
    void localPathAndFileUriReadTheSameFile() throws Exception {
        Files.writeString(dir.resolve("Accounts.rsd"), "<api:script/>");
        assertEquals("<api:script/>", router.readText(dir.resolve("Accounts.rsd").toString()));
        String uri = dir.toUri().toString();
        assertTrue(uri.startsWith("file:"));
        // The directory URI and the file name are passed separately and resolved together.
        try (InputStream in = router.openInputStream(uri, "Accounts.rsd", true)) {
            assertArrayEquals("<api:script/>".getBytes(), in.readAllBytes());
        }
        // A file: URI and a plain path to the same file compare equal.
        assertTrue(router.isSameFile(uri + "Accounts.rsd", dir.resolve("Accounts.rsd").toString()));
    }
}
