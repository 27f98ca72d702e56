/*
 * Checks the first element inside the script Writer. Each script is parsed into a Node tree and
 * run against a Writer whose "rows" collection holds r1 and r2, and the output items are compared.
 * first yields the first item of its enclosing call or enum, and its body runs only for that item.
 * Misplaced uses fail with messages that carry the tag prefix and the line number. The last test
 * renders the element through two kinds of renderer.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FirstElementTest {
    /**
     * The Writer gets one collection, "rows", and run returns every value written, in order.
     */
    private static List<Object> run(String script) {
        return new Writer(Map.of("rows", List.of("r1", "r2"))).run(Node.parse(script));
    }

    @Test
    void firstYieldsTheFirstItemOfItsCallOrEnum() {
        // Both the rsb: prefixed and the unprefixed forms work, inside enum and inside call.
        assertEquals(List.of("a", "r1"),
            run("<rsb:enum list='a,b,c'><rsb:first/></rsb:enum><call op='rows'><first></first></call>"));
    }

    @Test
    void firstIsRefusedOutsideCallOrEnumAndWithAttributes() {
        ParseException e = assertThrows(ParseException.class, () -> run("<first/>"));
        assertEquals("first can only be within call or enum. (line 1)", e.getMessage());
        e = assertThrows(ParseException.class, () -> run("<arc:call op='rows'>\n<arc:x><arc:first/></arc:x></arc:call>"));
        assertEquals("arc:first can only be within arc:call or arc:enum. (line 2)", e.getMessage());
        e = assertThrows(ParseException.class, () -> run("<enum list='a'><first n='1'/></enum>"));
        assertEquals("first should not have any attributes. (line 1)", e.getMessage());
    }

    @Test
    void contentOfFirstIsLeftOutForLaterItems() {
        // The outer first writes "a" and runs its body only for item "a"; for "b" the body is
        // skipped, so only one "x" appears.
        assertEquals(List.of("a", "x"), run("<enum list='a,b'><first><enum list='x,y'><first/></enum></first></enum>"));
        // Without the outer first, the inner enum runs once per outer item and writes "x" twice.
        assertEquals(List.of("x", "x"), run("<enum list='a,b'><enum list='x,y'><first/></enum></enum>"));
    }

    @Test
    void aFailureInsideFirstIsReportedToTheWriterAndRethrown() {
        Writer writer = new Writer(Map.of());
        Node script = Node.parse("<enum list='a'>\n<first><call op='none'/></first></enum>");
        ConnectorException e = assertThrows(ConnectorException.class, () -> writer.run(script));
        assertEquals("No collection named [none] (line 2).", e.getMessage());
        // The writer records the failure with a "first: " prefix, and the same exception is still
        // thrown.
        assertEquals("first: " + e.getMessage(), writer.getFailure());
    }

    @Test
    void renderWritesTagAndChildrenOrOnlyTheName() {
        // getChildAt(0) twice walks from the root to the enum and then to its first child, the
        // first element.
        Node first = (Node) Node.parse("<enum list='a'><first><call op='rows'/></first></enum>").getChildAt(0).getChildAt(0);
        TagWriter tags = new TagWriter();
        first.renderable.render(tags);
        // TagWriter gets the tags of the element and its child.
        assertEquals("<first><call>", tags.toString());
        Renderer names = new Renderer();
        first.renderable.render(names);
        // Renderer gets only the element name.
        assertEquals("first", names.toString());
    }
}
