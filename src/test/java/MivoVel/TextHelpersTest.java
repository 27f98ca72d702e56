/*
 * Unit tests for small text and structure helpers. They cover TextUtils encoding, escaping, XOR
 * and lenient parsing; ValueParser reading quoted text with an optional escape character; and
 * RegexTokenizer stepping through matches. They also cover RecordFrameStack name lookup across
 * nested frames and NamedItemSorter ordering. Item is a minimal SortableNamedItem, and names
 * collects each item's getName so sorted lists can be compared as plain strings.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class TextHelpersTest {
    /**
     * Minimal sortable item: the value given to the constructor is its only state.
     */
    static class Item implements SortableNamedItem {
        String value;

        Item(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    private static List<String> names(List<SortableNamedItem> items) {
        List<String> names = new ArrayList<String>();
        items.forEach(i -> names.add(i.getName()));
        return names;
    }

    @Test
    void textUtils() {
        // printf 'caf\xc3\xa9' | base64
        assertEquals("Y2Fmw6k=", TextUtils.normalizeUtf8("caf\u00e9"));
        assertEquals("caf\u00e9", TextUtils.decodeString(TextUtils.getBytes("caf\u00e9", "utf-8"), "utf-8"));
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&apos;", TextUtils.escapeXml("<a href=\"x\">&'"));
        // The shorter second array repeats across the first: 2^1=3, 2^3=1, then 2^1=3 again.
        assertArrayEquals(new byte[] {3, 1, 3}, TextUtils.xorBytes(new byte[] {2, 2, 2}, new byte[] {1, 3}));
    }

    @Test
    void textUtilsParsingAndErrors() {
        // Surrounding whitespace and case are ignored, "0" reads as false, and an empty string
        // returns the default.
        assertTrue(TextUtils.parseBoolOrDefault(" Yes ", false));
        assertFalse(TextUtils.parseBoolOrDefault("0", true));
        assertTrue(TextUtils.parseBoolOrDefault("", true));
        // An unrecognized word throws instead of returning the default, and the message shows the
        // value lowercased.
        assertEquals("Error parsing boolean value [maybe].",
            assertThrows(ConnectorException.class, () -> TextUtils.parseBoolOrDefault("Maybe", true)).getMessage());
        assertEquals(7, TextUtils.parseIntOrDefault(null, 7));
        assertThrows(ConnectorException.class, () -> TextUtils.parseIntOrDefault("x", 7));
        // An unknown charset name is reported as a ConnectorException whose code is getBytes.
        assertEquals("getBytes", assertThrows(ConnectorException.class, () -> TextUtils.getBytes("a", "no-such")).getCode());
    }

    @Test
    void valueParser() throws Exception {
        // The text between the quotes is kept exactly, % and ! included, and the character after @
        // becomes the escape. The second parse has no @ clause, so the escape falls back to %.
        ValueParser parser = new ValueParser(new Lexer("'50 %!%' @ !"));
        parser.parse();
        assertEquals("50 %!%", parser.getText());
        assertEquals("!", parser.getEscape());
        parser = new ValueParser(new Lexer("abc"));
        parser.parse();
        assertEquals("abc", parser.getText());
        assertEquals("%", parser.getEscape());
    }

    @Test
    void regexTokenizer() {
        String s = "id=12, id=345";
        RegexTokenizer tokens = new RegexTokenizer(s, Pattern.compile("id=(\\d+)").matcher(s));
        // The first match is already found at construction, so group works before any call to
        // find. After find fails, isMatched still reports true, and reset returns to the first
        // match.
        assertTrue(tokens.isMatched());
        assertEquals("12", tokens.group(1));
        assertTrue(tokens.find());
        assertEquals("345", tokens.group(1));
        assertFalse(tokens.find());
        assertTrue(tokens.isMatched());
        tokens.reset();
        assertEquals("12", tokens.group(1));
        assertFalse(new RegexTokenizer("x", Pattern.compile("\\d").matcher("x")).isMatched());
    }

    @Test
    void recordFrameStack() {
        RecordFrameStack stack = new RecordFrameStack();
        NamedItem outer = () -> "a";
        NamedItem inner = () -> "a";
        stack.beginFrame();
        stack.add(outer);
        stack.beginFrame();
        stack.add(inner);
        // Lookup searches the innermost frame first, so the inner item shadows the outer one of
        // the same name until its frame ends.
        assertSame(inner, stack.findByName("a"));
        stack.endFrame();
        assertSame(outer, stack.findByName("a"));
        stack.endFrame();
        assertNull(stack.findByName("a"));
    }

    @Test
    void recordFrameStackFillsAFrameOpenedWithoutItems() {
        RecordFrameStack stack = new RecordFrameStack();
        stack.beginFrame();
        stack.add(() -> "outer");
        stack.beginFrame();
        // Two frames are opened back to back with no item between them. Once the innermost frame
        // closes, y lands in the empty frame below it, so closing that frame removes y as well.
        stack.beginFrame();
        stack.add(() -> "x");
        stack.endFrame();
        stack.add(() -> "y");
        stack.endFrame();
        assertNull(stack.findByName("y"));
        stack.endFrame();
        assertNull(stack.findByName("outer"));
    }

    @Test
    void namedItemSorter() {
        List<SortableNamedItem> list = new ArrayList<SortableNamedItem>();
        for (String name : "custbody5 Entity custbody1 memo Tranid custbody1 amount".split(" ")) {
            // With both flags false, the order is case-sensitive: capitalized names come first,
            // and the duplicate custbody1 is kept.
            NamedItemSorter.insertSorted(list, new Item(name), false, false);
        }
        assertEquals(List.of("Entity", "Tranid", "amount", "custbody1", "custbody1", "custbody5", "memo"), names(list));
        List<SortableNamedItem> items = new ArrayList<SortableNamedItem>();
        for (String name : "memo Entity amount Tranid".split(" ")) {
            items.add(new Item(name));
        }
        // With the first flag true, the order ignores case, so Entity falls between amount and
        // memo.
        assertEquals(List.of("amount", "Entity", "memo", "Tranid"), names(NamedItemSorter.sortedUnique(items, true, false)));
    }
}
