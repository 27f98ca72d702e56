package MivoVel;

/**
 * One node of a parsed WSDL/XSD schema (an element, attribute or named type), and, once copied,
 * one node of a record's value tree. Names keep the schema's case; every text field starts as "".
 */
public class RecordDefinition {
    public String name = "";
    public String prefix = "";
    public String namespace = "";
    /** Text value of a value-tree node. */
    public String value = "";
    /** Local name and prefix of the declared type, e.g. "string" and "xsd" for xsd:string. */
    public String typeName = "";
    public String typePrefix = "";
    /** File name of the schema the node was read from. */
    public String schemaName = "";
    public String minOccurs = "";
    public String maxOccurs = "";
    /** Type or extension base this node refers to, resolved into baseType. */
    public String referenceName = "";
    public String referencePrefix = "";
    public String referenceNamespace = "";
    public String documentation = "";
    /** The value is an XML fragment and is written unescaped. */
    public boolean isRawXml = false;
    /** The referenced type or extension base, linked by the parser or by SchemaImporter. */
    public RecordDefinition baseType = null;

    /**
     * Copies this node's own values into target. Child lists are not copied, so a value tree
     * starts empty; the base type chain is copied node by node, so filling the copy never changes
     * the shared schema.
     */
    public void copyTo(RecordDefinition target) {
        target.name = name;
        target.prefix = prefix;
        target.namespace = namespace;
        target.value = value;
        target.typeName = typeName;
        target.typePrefix = typePrefix;
        target.schemaName = schemaName;
        target.minOccurs = minOccurs;
        target.maxOccurs = maxOccurs;
        target.referenceName = referenceName;
        target.referencePrefix = referencePrefix;
        target.referenceNamespace = referenceNamespace;
        target.documentation = documentation;
        target.isRawXml = isRawXml;
        target.baseType = null;
        if (baseType != null) {
            target.baseType = baseType instanceof RecordGroup ? new RecordGroup() : new RecordDefinition();
            baseType.copyTo(target.baseType);
        }
    }

    /**
     * Gives an inline simple type this element's identity, so it can stand in for the element.
     */
    public void setContent(SimpleDefinition content) {
        copyTo(content);
    }
}
