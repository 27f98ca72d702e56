package MivoVel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServiceRouterTest {
    @TempDir
    Path dir;

    private final FileServiceRouter router = new FileServiceRouter(null);

    @Test
    void localPathAndFileUriReadTheSameFile() throws Exception {
        Files.writeString(dir.resolve("Accounts.rsd"), "<api:script/>");
        assertEquals("<api:script/>", router.readText(dir.resolve("Accounts.rsd").toString()));
        String uri = dir.toUri().toString();
        assertTrue(uri.startsWith("file:"));
        try (InputStream in = router.openInputStream(uri, "Accounts.rsd", true)) {
            assertArrayEquals("<api:script/>".getBytes(), in.readAllBytes());
        }
        assertTrue(router.isSameFile(uri + "Accounts.rsd", dir.resolve("Accounts.rsd").toString()));
    }

    @Test
    void writesListsAndMoves() throws Exception {
        String folder = dir.resolve("a/b").toString();
        router.mkdirs(folder);
        router.appendFile(folder, "t.rsd", "x");
        router.appendFile(folder, "t.rsd", "y");
        router.touch(folder, "u.txt");
        FileEntry[] found = router.listFiles("*.rsd", folder, "file");
        assertEquals(1, found.length);
        assertEquals("t.rsd", found[0].name());
        router.moveFile(folder, dir.toString(), "t.rsd");
        assertEquals("xy", router.readText(dir.resolve("t.rsd").toString()));
    }

    @Test
    void httpIsReadOnly() {
        assertThrows(ConnectorException.class, () -> router.appendFile("http://localhost:1/schemas", "t.rsd", "x"));
    }
}
