/*
 * Drives a cursor over one XML page of two row elements and checks how valueFor finds values under
 * the valuemode setting. Mode 0 reads attributes, with the namespace prefix dropped, as well as
 * child element paths; mode 1 reads only attributes and mode 2 only child paths. Values are null
 * before the first advance and after the last. reset starts again from the first row.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class SearchPageCursorTest {
    static final String PAGE = "<list><row id=\"1\" ns:kind=\"a\"><name>one</name></row><row id=\"2\"><name>two</name></row></list>";

    static SearchPageCursor cursor(String mode) throws Exception {
        Hashtable<String, Object> settings = new Hashtable<>();
        settings.put("valuemode", mode);
        // The page loader ignores its index and always returns PAGE.
        return new SearchPageCursor(index -> PAGE, 0, new ConnectionConfig("netsuite", "", settings));
    }

    @Test
    void rowsOfTheDocumentWithAttributesThenChildPaths() throws Exception {
        SearchPageCursor both = cursor("0");
        assertNull(both.valueFor("id"));
        assertTrue(both.advance());
        assertEquals("1", both.valueFor("id"));
        assertEquals("a", both.valueFor("kind"));
        assertEquals("one", both.valueFor("name"));
        // a path that is not there, and the row is kept
        assertNull(both.valueFor("missing"));
        assertEquals("1", both.valueFor("id"));
        assertTrue(both.advance());
        assertEquals("two", both.valueFor("name"));
        assertFalse(both.advance());
        assertNull(both.valueFor("id"));
        both.reset(false);
        assertTrue(both.advance());
        assertEquals("1", both.valueFor("id"));
        SearchPageCursor attributes = cursor("1");
        assertTrue(attributes.advance());
        assertNull(attributes.valueFor("name"));
        SearchPageCursor paths = cursor("2");
        assertTrue(paths.advance());
        assertNull(paths.valueFor("id"));
        assertEquals("one", paths.valueFor("name"));
        // no stored document: no row
        Hashtable<String, Object> settings = new Hashtable<>();
        settings.put("valuemode", "0");
        // An empty page string gives a cursor with no rows rather than an error.
        assertFalse(new SearchPageCursor(index -> "", 0, new ConnectionConfig("netsuite", "", settings)).advance());
    }
}
