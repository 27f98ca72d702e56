/*
 * Parses a whole XML string with a DOM parser built anew on each call, using the namespace flag
 * set beforehand. It then copies the document element recursively into XmlElement nodes held in
 * root.
 */
package MivoVel;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Parses an XML key document into a tree of XmlElement (local names, text, child elements).
 */
public class XmlKeyParser
{
    public XmlElement root;
    private final EntityResolver resolver;
    private boolean namespaceAware;

    /**
     * The resolver may be null; owner is not used.
     */
    public XmlKeyParser(EntityResolver resolver, Object owner)
    {
        this.resolver = resolver;
    }

    public void setNamespaceAware(boolean namespaceAware)
    {
        this.namespaceAware = namespaceAware;
    }

    public void parse(String xml)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The flag is read here, so setNamespaceAware must be called before parse; it defaults
            // to false.
            factory.setNamespaceAware(namespaceAware);
            factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
            javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
            if (resolver != null)
                builder.setEntityResolver(resolver);
            root = toElement(builder.parse(new InputSource(new StringReader(xml))).getDocumentElement());
        }
        catch (Exception e)
        {
            // Any failure, including one raised by the resolver, leaves root as it was.
            throw new CertStoreException(e, 271, "Cannot open certificate store: invalid XML.");
        }
    }

    private XmlElement toElement(Element node)
    {
        XmlElement element = new XmlElement();
        // Without namespace awareness getLocalName is null, so the name keeps any prefix and
        // prefix stays "".
        element.name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        element.prefix = node.getPrefix() != null ? node.getPrefix() : "";
        // getTextContent joins all descendant text, so <a> x <b>y</b></a> gives "x y" for a.
        // Attributes are not copied.
        element.text = node.getTextContent().trim();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                element.children.add(toElement((Element)child));
        return element;
    }
}
