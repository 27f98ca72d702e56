package MivoVel;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parsed script element: its qualified name (prefix kept), attributes, child nodes, the line it
 * starts on and the element compiled from it.
 */
class Node extends XmlElement {
    public Renderable renderable;
    public int position;
    private final Node parent;

    Node(Node parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public Node parent() {
        return parent;
    }

    public Vector<XmlElement> children() {
        return children;
    }

    /**
     * Parses a script into a root node holding its top-level elements. Each element is compiled
     * as it is read, so its parent is compiled before it; call, enum and first are known, other
     * elements compile to nothing.
     */
    static Node parse(String script) throws ParseException {
        Node root = new Node(null, "");
        DefaultHandler handler = new DefaultHandler() {
            Node current = root;
            Locator locator;

            @Override
            public void setDocumentLocator(Locator locator) {
                this.locator = locator;
            }

            @Override
            public void startElement(String uri, String local, String qName, Attributes atts) {
                Node node = new Node(current, qName);
                node.position = locator.getLineNumber();
                for (int i = 0; i < atts.getLength(); i++) {
                    node.attributes.put(atts.getQName(i), atts.getValue(i));
                }
                current.children.add(node);
                current = node;
                if (FirstElement.NAMES.matches(qName)) node.renderable = new FirstElement(node);
                else if (EnumElement.NAMES.matches(qName)) node.renderable = new EnumElement(node);
                else if (CallElement.NAMES.matches(qName)) node.renderable = new CallElement(node);
            }

            @Override
            public void endElement(String uri, String local, String qName) {
                current = current.parent;
            }
        };
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader("<script>" + script + "</script>")), handler);
        } catch (ParseException e) {
            throw e;
        } catch (Exception e) {
            throw new ParseException("parse", StringUtils.getMessage(e), null);
        }
        return (Node) root.children.get(0);
    }
}
