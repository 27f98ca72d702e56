package MivoVel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A collected XML element: name, prefix, text, attributes (with their prefixes when kept) and
 * child elements.
 */
public class XmlElement {
    public String name = "";
    public String prefix = "";
    public String text = "";
    public Hashtable<String, String> attributes = new Hashtable<String, String>();
    public Hashtable<String, String> attributePrefixes = new Hashtable<String, String>();
    public Vector<XmlElement> children = new Vector<XmlElement>();

    /**
     * Whether this element is the one named name.
     */
    public boolean hasChild(String name) {
        return this.name.equals(name);
    }

    /**
     * The first child element named name, or null.
     */
    public XmlElement getChild(String name) {
        for (XmlElement child : children) {
            if (child.hasChild(name)) {
                return child;
            }
        }
        return null;
    }

    public XmlElement getChildAt(int index) {
        return children.get(index);
    }

    public int childCount() {
        return children.size();
    }

    public String getText() {
        return text;
    }
}
