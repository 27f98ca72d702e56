package MivoVel;

import java.io.IOException;

/**
 * Reads the text of a fetched schema document.
 */
public class SchemaParser {
    public String readText(ResourceStream stream) throws IOException {
        return new String(stream.getBody().readAllBytes(), stream.getCharset());
    }

    public String readBody(ResourceStream stream) throws IOException {
        return readText(stream);
    }
}
