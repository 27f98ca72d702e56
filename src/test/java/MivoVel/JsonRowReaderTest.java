/*
 * Checks JsonRowReader, which turns a JSON document into rows on a ConnectionContext. A repeat
 * element path such as /json/items picks the array whose items each become a row, and the document
 * root is named json in that path. Input can be parsed whole or fed in chunks after
 * configureParser, ending with finishInput. Positional arrays map to preset column names, and
 * malformed JSON raises ConnectorException.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class JsonRowReaderTest {
    /** The shape of a SuiteQL REST response; null columns are left out of an item. */
    private static final String SUITEQL = "{\"links\":[{\"rel\":\"self\",\"href\":\"https://x/query/v1/suiteql?limit=3\"}],"
        + "\"count\":3,\"hasMore\":true,\"items\":["
        + "{\"links\":[],\"id\":\"7\",\"companyname\":\"Acme \\\"A\\\" \\u00e9\",\"balance\":12.5},"
        + "{\"links\":[],\"id\":\"8\",\"tags\":[\"x\",\"y\"]},"
        + "{\"links\":[],\"id\":\"9\",\"addr\":{\"city\":\"Oslo\"}}],"
        + "\"offset\":0,\"totalResults\":10}";

    /**
     * The parsed rows land on the context, not on the reader, so they are read back from there.
     */
    private static List<ConfigSource> read(String json, String repeat) throws Exception {
        ConnectionContext context = new ConnectionContext(new ConfigSource());
        JsonRowReader reader = new JsonRowReader(context);
        reader.setRepeatElement(repeat);
        reader.parseDocument(json);
        return context.getRows();
    }

    @Test
    void suiteQlItemsBecomeRows() throws Exception {
        List<ConfigSource> rows = read(SUITEQL, "/json/items");
        assertEquals(3, rows.size());
        assertEquals("Acme \"A\" \u00e9", rows.get(0).get("companyname"));
        // Lookup is case-insensitive, since "BALANCE" finds "balance", and the number 12.5 comes
        // back as the string "12.5".
        assertEquals("12.5", rows.get(0).get("BALANCE"));
        assertEquals("8", rows.get(1).get("id"));
        // A column left out of an item reads as null for that row.
        assertNull(rows.get(1).get("companyname"));
        // A JSON array becomes one column with several values, read by index.
        assertEquals(2, rows.get(1).count("tags"));
        assertEquals("y", rows.get(1).getValue("tags", 1));
        // A nested object is flattened into a slash path under its parent key.
        assertEquals("Oslo", rows.get(2).get("addr/city"));
        // An empty items array gives no rows, and the repeat path is also accepted without the
        // leading slash and with a trailing slash.
        assertEquals(0, read("{\"links\":[],\"count\":0,\"hasMore\":false,\"items\":[],\"offset\":0}", "json/items/").size());
    }

    @Test
    void inputSplitAnywhereGivesTheSameRows() throws Exception {
        ConnectionContext context = new ConnectionContext(new ConfigSource());
        JsonRowReader reader = new JsonRowReader(context);
        reader.setRepeatElement("/json/items");
        // configureParser must come before feedChars, because parseDocument is not used here.
        reader.configureParser();
        char[] chars = SUITEQL.toCharArray();
        for (int i = 0; i < chars.length; i += 7) {
            reader.feedChars(chars, i, Math.min(7, chars.length - i));
        }
        // finishInput ends the stream, and the rows are checked only after it.
        reader.finishInput();
        assertEquals(3, context.getRows().size());
        assertEquals("Acme \"A\" \u00e9", context.getRows().get(0).get("companyname"));
    }

    @Test
    void positionalArraysTakePresetNames() throws Exception {
        ConnectionContext context = new ConnectionContext(new ConfigSource());
        JsonRowReader reader = new JsonRowReader(context);
        reader.setColumnNames(new Vector<String>(Arrays.asList("id", "name")));
        reader.setRowPath("/json/rows");
        // With the array flag on, each inner array under /json/rows is one row, and position i
        // takes the i-th preset name.
        reader.setArrayFlag(true);
        reader.parseDocument("{\"rows\":[[1,\"a\"],[2,null]]}");
        assertEquals(2, context.getRows().size());
        assertEquals("a", context.getRows().get(0).get("name"));
        // The number 2 comes back as the string "2".
        assertEquals("2", context.getRows().get(1).get("id"));
        // A value past the named columns is an error, raised once the document is read.
        ConnectorException e = assertThrows(ConnectorException.class,
            () -> reader.parseDocument("{\"rows\":[[1,\"a\",true]]}"));
        assertTrue(e.getMessage().contains("Invalid column index (2)"), e.getMessage());
    }

    @Test
    void badInputIsReported() throws Exception {
        // A trailing comma inside an object is refused with a message containing "Expected json".
        ConnectorException e = assertThrows(ConnectorException.class, () -> read("{\"items\":[{\"id\":1,}]}", "/json/items"));
        assertTrue(e.getMessage().contains("Expected json"), e.getMessage());
        // A document cut off before its closing brace also throws.
        assertThrows(ConnectorException.class, () -> read("{\"items\":[1]", "/json/items"));
    }
}
