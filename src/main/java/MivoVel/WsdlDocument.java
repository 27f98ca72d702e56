/*
 * Parses WSDL text given to setContent with a namespace-aware DOM parser and fills three
 * collections that the getters hand back as they stand: schema imports keyed by namespace, the
 * named top-level declarations of each embedded schema, and the operations of port types.
 * setLocation only feeds the error message, so it must be called first for that message to name
 * the source. The collections are never cleared, so a second setContent adds to what the first one
 * found.
 */
package MivoVel;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A parsed WSDL: the schemas its types import, the types and elements it declares itself, and
 * its operations.
 */
public class WsdlDocument {
    /**
     * Elements are matched by these namespace URIs rather than by prefix, so any prefix the WSDL
     * binds works.
     */
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final String WSDL = "http://schemas.xmlsoap.org/wsdl/";
    private final MetadataSource env;
    private String location = "";
    private final Hashtable<String, String> schemaLocations = new Hashtable<String, String>();
    private final Vector<RecordInfo> recordTypes = new Vector<RecordInfo>();
    private final Vector<RecordInfo> recordLists = new Vector<RecordInfo>();

    public WsdlDocument(ConnectionContext context, MetadataSource env) {
        this.env = env;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setContent(String content) throws ConnectorException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed by getElementsByTagNameNS and getLocalName below; without it they would find
            // nothing.
            factory.setNamespaceAware(true);
            factory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(content))).getDocumentElement();
            NodeList imports = root.getElementsByTagNameNS(XSD, "import");
            for (int i = 0; i < imports.getLength(); i++) {
                Element e = (Element)imports.item(i);
                // Imports with no schemaLocation are skipped; a missing namespace attribute gives
                // the key "", and a repeated namespace keeps the last location.
                if (e.hasAttribute("schemaLocation")) schemaLocations.put(e.getAttribute("namespace"), e.getAttribute("schemaLocation"));
            }
            NodeList schemas = root.getElementsByTagNameNS(XSD, "schema");
            for (int i = 0; i < schemas.getLength(); i++) {
                Element schema = (Element)schemas.item(i);
                // Only direct children of each schema are read, so nested local declarations are
                // not listed; a schema without targetNamespace gives "".
                for (org.w3c.dom.Node kid = schema.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
                    if (kid instanceof Element && ((Element)kid).hasAttribute("name")) {
                        recordTypes.add(new RecordInfo(((Element)kid).getAttribute("name"), schema.getAttribute("targetNamespace")));
                    }
                }
            }
            NodeList operations = root.getElementsByTagNameNS(WSDL, "operation");
            for (int i = 0; i < operations.getLength(); i++) {
                Element e = (Element)operations.item(i);
                // wsdl:operation also appears under binding; the parent check keeps only port type
                // operations, and every one is tagged with the definitions' targetNamespace.
                if ("portType".equals(e.getParentNode().getLocalName())) recordLists.add(new RecordInfo(e.getAttribute("name"), root.getAttribute("targetNamespace")));
            }
        } catch (Exception e) {
            // Entries added before the failure stay in the collections.
            env.logException(e);
            throw new ConnectorException("500", "The WSDL at " + location + " could not be read: " + e.getMessage());
        }
    }

    /** Target namespace to schema location, for every schema import. */
    public Hashtable<String, String> getSchemaLocations() {
        return schemaLocations;
    }

    /** Named types and elements declared in the WSDL's own schemas. */
    public Vector<RecordInfo> getRecordTypes() {
        return recordTypes;
    }

    /** The operations of the WSDL's port types. */
    public Vector<RecordInfo> getRecordLists() {
        return recordLists;
    }
}
