package MivoVel;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads XML in two ways. As a push parser, parse and parseChars take the text whole or in chunks
 * and report every complete tag to the handler at once (the JDK parsers cannot be fed in
 * chunks), leaving an unfinished tag for the next chunk. As a cursor, setInput takes a document
 * and setXPath moves to a node by a path of steps "name", "*" or "" with an optional 1-based
 * "[n]", e.g. "/[1]/[2]/value"; a path without a leading "/" is relative to the current node. In
 * both ways the getters read the attributes of the current element.
 */
public class XmlAttributes {
    private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=/>]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    private ContentSink handler;
    private boolean namespaceAware = true;
    private final StringBuilder pending = new StringBuilder();
    private final List<String> names = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();
    private String input = "";
    private Element root;
    private Element current;
    private String xpath = "";

    public void setHandler(ContentSink handler) {
        this.handler = handler;
    }

    /** Nothing is validated; callers only ever turn validation off. */
    public void setValidating(boolean validating) {
    }

    /** The event parser expands only the predefined and numeric character references. */
    public void setResolveEntities(boolean resolve) {
    }

    /** Without namespace awareness getAttributeName gives the prefixed name. */
    public void setNamespaceAware(boolean aware) {
        this.namespaceAware = aware;
    }

    /** Options of the caching parser this replaces; nothing is cached and paths resolve when set. */
    public void setOptions(String options) {
    }

    public void parse(String text) {
        pending.append(text);
        drain();
    }

    public void parseChars(char[] buffer, int start, int length) {
        pending.append(buffer, start, length);
        drain();
    }

    private void drain() {
        int pos = 0;
        while (pos < pending.length()) {
            if (pending.charAt(pos) != '<') {
                int lt = pending.indexOf("<", pos);
                if (lt < 0) break;
                handler.characters(decode(pending.substring(pos, lt)));
                pos = lt;
            } else if (startsWith(pos, "<!--")) {
                int end = pending.indexOf("-->", pos + 4);
                if (end < 0) break;
                handler.onComment(pending.substring(pos + 4, end));
                pos = end + 3;
            } else if (startsWith(pos, "<![CDATA[")) {
                int end = pending.indexOf("]]>", pos + 9);
                if (end < 0) break;
                handler.characters(pending.substring(pos + 9, end));
                pos = end + 3;
            } else if (startsWith(pos, "<?")) {
                int end = pending.indexOf("?>", pos + 2);
                if (end < 0) break;
                String[] parts = pending.substring(pos + 2, end).trim().split("\\s+", 2);
                handler.onProcessingInstruction(parts[0], parts.length > 1 ? parts[1] : "");
                pos = end + 2;
            } else {
                int end = tagEnd(pos);
                if (end < 0) break;
                String tag = pending.substring(pos + 1, end);
                pos = end + 1;
                if (tag.startsWith("!")) {
                    continue;
                } else if (tag.startsWith("/")) {
                    String qName = tag.substring(1).trim();
                    handler.endElement(prefixOf(qName), localOf(qName), qName, false);
                } else {
                    startTag(tag);
                }
            }
        }
        pending.delete(0, pos);
    }

    private boolean startsWith(int pos, String text) {
        return pending.length() >= pos + text.length() && pending.substring(pos, pos + text.length()).equals(text);
    }

    /**
     * The '>' closing the tag at pos, outside quotes and a DOCTYPE's internal subset; -1 while
     * the tag is incomplete.
     */
    private int tagEnd(int pos) {
        char quote = 0;
        int depth = 0;
        for (int i = pos + 1; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == '>' && depth <= 0) {
                return i;
            }
        }
        return -1;
    }

    private void startTag(String tag) {
        boolean empty = tag.endsWith("/");
        if (empty) tag = tag.substring(0, tag.length() - 1);
        int space = 0;
        while (space < tag.length() && !Character.isWhitespace(tag.charAt(space))) space++;
        String qName = tag.substring(0, space);
        names.clear();
        values.clear();
        Matcher m = ATTRIBUTE.matcher(tag).region(space, tag.length());
        while (m.find()) {
            names.add(m.group(1));
            values.add(decode(m.group(2) != null ? m.group(2) : m.group(3)));
        }
        handler.startElement(prefixOf(qName), localOf(qName), qName, empty);
        if (empty) handler.endElement(prefixOf(qName), localOf(qName), qName, true);
    }

    private static String decode(String text) {
        if (text.indexOf('&') < 0) return text;
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int semi = c == '&' ? text.indexOf(';', i) : -1;
            String value = null;
            if (semi > i + 1 && semi < i + 10) {
                String name = text.substring(i + 1, semi);
                value = name.equals("lt") ? "<" : name.equals("gt") ? ">" : name.equals("amp") ? "&"
                    : name.equals("quot") ? "\"" : name.equals("apos") ? "'" : null;
                try {
                    if (name.startsWith("#x")) value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                    else if (name.startsWith("#")) value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
                } catch (RuntimeException e) {
                    value = null;
                }
            }
            if (value == null) {
                out.append(c);
            } else {
                out.append(value);
                i = semi;
            }
        }
        return out.toString();
    }

    private static String prefixOf(String qName) {
        int colon = qName.indexOf(':');
        return colon < 0 ? "" : qName.substring(0, colon);
    }

    private static String localOf(String qName) {
        return qName.substring(qName.indexOf(':') + 1);
    }

    public int getLength() {
        return names.size();
    }

    public int getAttributeCount() {
        return names.size();
    }

    public String getLocalName(int index) {
        return localOf(names.get(index));
    }

    /** The prefix, "xmlns" for a namespace declaration, "" when there is none. */
    public String getPrefix(int index) {
        return prefixOf(names.get(index));
    }

    public String getAttributePrefix(int index) {
        return getPrefix(index);
    }

    public String getAttributeName(int index) {
        return namespaceAware ? getLocalName(index) : names.get(index);
    }

    public String getValue(int index) {
        return values.get(index);
    }

    public String getAttributeValue(int index) {
        return values.get(index);
    }

    public void setInput(String xml) {
        input = xml;
        root = null;
        current = null;
        xpath = "";
    }

    public void setValue(String xml) {
        setInput(xml);
    }

    /** The input as an already parsed document element. */
    public void setInput(Element element) {
        setInput((String) null);
        root = element;
    }

    /** Parses the input given to setInput, if not done yet. */
    protected void buildTree() {
        if (root != null) return;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(input))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Moves to the node at path, loading its attributes; throws when there is no such node. The
     * path kept is the canonical "/[i]/[j]..." form.
     */
    public void setXPath(String path) {
        buildTree();
        Element node = path.startsWith("/") ? null : current;
        StringBuilder canonical = new StringBuilder(path.startsWith("/") ? "" : xpath);
        for (String step : path.split("/")) {
            if (step.length() == 0) continue;
            int bracket = step.indexOf('[');
            String name = bracket < 0 ? step : step.substring(0, bracket);
            int index = bracket < 0 ? 1 : Integer.parseInt(step.substring(step.lastIndexOf('[') + 1, step.length() - 1));
            List<Element> kids = node == null ? List.of(root) : children(node);
            int found = -1;
            for (int i = 0, seen = 0; i < kids.size() && found < 0; i++) {
                String kid = kids.get(i).getNodeName();
                if ((name.isEmpty() || name.equals("*") || name.equals(kid) || name.equals(localOf(kid))) && ++seen == index) found = i;
            }
            if (found < 0) throw new IllegalArgumentException("No XML node at " + path + ".");
            node = kids.get(found);
            canonical.append("/[").append(found + 1).append(']');
        }
        if (node == null) throw new IllegalArgumentException("No XML node at " + path + ".");
        current = node;
        xpath = canonical.toString();
        names.clear();
        values.clear();
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            names.add(attributes.item(i).getNodeName());
            values.add(attributes.item(i).getNodeValue());
        }
    }

    public void setPath(String path) {
        setXPath(path);
    }

    public String getXPath() {
        return xpath;
    }

    public String getNodeName() {
        return current.getNodeName();
    }

    public String getText() {
        return current.getTextContent();
    }

    public int getChildCount() {
        return children(current).size();
    }

    public String getChildName(int index) {
        return children(current).get(index).getNodeName();
    }

    private static List<Element> children(Element node) {
        List<Element> result = new ArrayList<Element>();
        for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
            if (kid instanceof Element) result.add((Element)kid);
        }
        return result;
    }
}
