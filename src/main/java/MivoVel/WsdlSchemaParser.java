/*
 * Walks WSDL or XML Schema text through parser callbacks and turns its type and element
 * declarations into RecordDefinition, SimpleDefinition and RecordGroup objects. startElement keeps
 * the current element path as slash-joined local names, picks a state on reaching an import,
 * complexType, simpleType or element directly under a schema, and fills in the definition being
 * built; endElement pops the path, drops prefixes declared on the closing element and resets the
 * state at the schema level. Definitions go into a static table per document id under the key
 * namespace:name, shared by every parser built for that document, including those importSchema
 * creates to parse imported schemas recursively. Another static table per document records which
 * locations were parsed, so each is read once. Errors raised inside callbacks are kept in error,
 * which stops further element handling and is rethrown when parseDocument finishes.
 */
package MivoVel;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used for parsing WSDL documents into RecordDefinition instances.
 */
public class WsdlSchemaParser implements ContentSink
{
   /**
    * Prefix to namespace URI bindings declared inside a wsdl element but outside any schema;
    * cleared when the wsdl element ends.
    */
   private Hashtable<String, String> wsdlNamespaces = new Hashtable<>();

   /**
    * Prefix bindings used everywhere else; cleared when a schema element ends.
    */
   private Hashtable<String, String> schemaNamespaces = new Hashtable<>();

   /**
    * Element path to the prefixes first declared on the element at that path, so they can be
    * removed when that element ends.
    */
   private Hashtable<String, Vector<String>> pendingNamespaces = new Hashtable<>();

   /*
    * Per-document maps from a target namespace to the schema location it was read from.
    */
   private static Hashtable<String, Hashtable<String, String>> namespacesByDocument = new Hashtable<>();
   /**
    * Lock for namespacesByDocument and schemaLocations.
    */
   private static String namespaceLock = "";

   /**
    * This document's table from namespacesByDocument, bound by initCaches; the first location
    * stored for a namespace stays.
    */
   private Hashtable<String, String> schemaLocations = new Hashtable<>();

   /*
    * This will be a shared cache for schema type definitions.  Since each
    * parser instance is created on the fly for parsing each document, there
    * needs to be a single hashtable that each parser instance can merge it's results
    * into (or reads from to resolve a reference to a global element).
    */
   private static Hashtable<String, Hashtable<String, RecordDefinition>> schemaCacheByDocument = new Hashtable<>();
   /**
    * Lock for schemaCacheByDocument, globalElements and the definitions held in them.
    */
   public static String schemaLock = "";
   /**
    * Keys are "namespace:name". Each parser's initCaches points it at the table of the document
    * that parser was built for.
    */
   private Hashtable<String, RecordDefinition> globalElements = new Hashtable<>();

   /**
    * Document id to the base names of locations already parsed for that document; markImported
    * reads and extends it.
    */
   private static Hashtable<String, Vector<String>> importedLocations = new Hashtable<>();
   /**
    * Lock for importedLocations.
    */
   private static String importLock = "";

   /**
    * parseDocument does nothing while this is null, and importSchema passes it to SchemaStore and
    * to the nested parsers.
    */
   private ConnectionContext context = null;

   /*
    * Parses the document and gives access to the attributes of the current element.
    */
   protected XmlAttributes atts = new XmlAttributes();

   /*
    * The last error thrown while parsing.
    */
   protected Exception error = null;
   /**
    * Supplies the document id that selects the static tables, the mapping of locations to file
    * names, cache settings, locators and error reporting.
    */
   protected MetadataSource env = null;

   /**
    * Definition that documentation text is attached to; cleared at each complexType, simpleType or
    * element tag so text does not land on the previous one.
    */
   private RecordDefinition curFel;
   /**
    * Local names of the open elements, e.g. /definitions/types/schema/complexType; a segment is
    * appended on each start and removed on each end.
    */
   private StringBuilder path = new StringBuilder();
   /**
    * Starts as the location given to parseDocument and becomes the targetNamespace of each schema
    * element reached; the prefix and namespace lookups resolve against it.
    */
   private String curLocation = "";
   /**
    * Name of the top-level type or element whose definition nested tags fill in; reset to empty
    * when the path returns to the schema level.
    */
   private String curName = "";
   /**
    * Path of the latest schema element; the state checks and the nested path matches are all
    * relative to it.
    */
   private String schemaPath = "";
   /**
    * One-entry memo of findPrefixForNamespace: the prefix found for cachedNamespace. Both are
    * reset to empty when a wsdl or schema element ends.
    */
   private String cachedPrefix = "";
   private String cachedNamespace = "";

   /**
    * Base against which ../ import locations are resolved; parseDocument sets it only for
    * locations that start with http.
    */
   private String baseLocation = "";

   /**
    * -1 means no top-level declaration is being read; STATE_IMPORT (0) still lets the next
    * top-level tag pick a new state, because the state check runs while state <= 0.
    */
   private int state = -1;
   private static final int STATE_IMPORT = 0;
   private static final int STATE_COMPLEX_TYPE = 1;
   private static final int STATE_SIMPLE_TYPE = 2;
   private static final int STATE_ELEMENT = 3;

   /**
    * Together these choose which prefix table currentNamespaces returns.
    */
   private boolean inWsdl = false;
   private boolean inSchema = false;

/**
 * The WsdlSchemaParser object constructor.
 */
   public WsdlSchemaParser(MetadataSource env) throws ConnectorException
   {
      this.env = env;
      // Must run before parseDocument, since markImported expects this document's entry in
      // importedLocations to exist.
      this.initCaches();
   }

/**
 * The WsdlSchemaParser object constructor.
 */
   public WsdlSchemaParser(ConnectionContext realContext, MetadataSource env) throws ConnectorException
   {
      this.context = realContext;
      this.env = env;
      this.initCaches();
   }

   /**
    * Returns at once when a location with the same base name was already parsed for this document
    * id; the location is marked before parsing, so an import of it met later is skipped.
    */
   public void parseDocument(String definition, String location) throws ConnectorException
   {
      if (this.context != null) {
         if (markImported(location, true)) return;
         if ((location.toLowerCase()).startsWith("http")) baseLocation = location;
         curLocation = location;
         // Callbacks arrive on this object while atts.parse runs, so an error they store is only
         // seen after it returns.
         atts.setHandler(this);
         atts.setValidating(false);
         atts.setResolveEntities(false);
         atts.parse(definition);
         if (error != null) {
            env.reportError(error);
            if (error instanceof ConnectorException) throw (ConnectorException)error;
            else throw new ConnectorException("500", StringUtils.toMessage(error));
         }
      }
   }

   public void setBaseLocation(String location)
   {
      baseLocation = location;
   }

   private boolean isImported(String location)
   {
      return markImported(location, false);
   }

   /**
    * Answers whether the base name of location is in this document's imported list; with mark true
    * an absent name is added, so the first caller gets false and later callers true. Check and
    * insert happen as one step under importLock.
    */
   private boolean markImported(String location, boolean mark)
   {
      boolean retVal = false;
      synchronized (importLock) {
         String baseName = baseName(location);
         if ((importedLocations.get(env.getDocumentId())).contains(baseName)) {
            retVal = true;
         } else if (mark) {
            (importedLocations.get(env.getDocumentId())).add(baseName);
            retVal = false;
         }
      }
      return retVal;
   }

   /**
    * Binds this parser to the per-document tables of env.getDocumentId(), creating each on first
    * use, so parsers for one document, nested import parsers included, share definitions,
    * namespace locations and the imported list.
    */
   private void initCaches()
   {
      this.schemaNamespaces = new Hashtable<>();

      // Check to see if we've encountered this schema before
      synchronized (namespaceLock) {
         if (!namespacesByDocument.containsKey(env.getDocumentId())) {
            namespacesByDocument.put(env.getDocumentId(), new Hashtable<>());
         }
         schemaLocations = namespacesByDocument.get(env.getDocumentId());
      }

      synchronized (schemaLock) {
         if (!schemaCacheByDocument.containsKey(env.getDocumentId())) {
            schemaCacheByDocument.put(env.getDocumentId(), new Hashtable<>());
         }
         globalElements = schemaCacheByDocument.get(env.getDocumentId());
      }

      synchronized (importLock) {
         if (!importedLocations.containsKey(env.getDocumentId())) {
            importedLocations.put(env.getDocumentId(), new Vector<>());
         }
      }
   }

   @Override
   public void onDocumentStart(String definition){}
   @Override
   public void onDocumentEnd(String definition){}
   @Override
   public void onWarning(int warning, String definition){}
   @Override
   public void onAttributes(String definition, String[] data){}
   @Override
   public void onComment(String definition){}
   @Override
   public void onProcessingInstruction(String definition){}
   @Override
   public void onCdata(String definition){}
   @Override
   public void onNotation(String definition, String data){}
   @Override
   public void onUnparsedEntity(String definition, String data){}

   @Override
   public void startElement(String uri, String definition, String data, boolean warning)
   {
      if (error == null) {
         String localName = localName(data);

         // Save the element name either to the global element list or make it a child of another element.

         if (localName.equals("complexType") || localName.equals("simpleType") || localName.equals("element")) {
            // A new declaration begins, so documentation that follows must not land on the
            // previous definition.
            curFel = null;
         }

         path.append("/" + localName);

         // Set before the declarations are read so xmlns attributes on the wsdl element go into
         // wsdlNamespaces.
         if (localName.equals("wsdl")) {
            inWsdl = true;
         }

         // targetNamespace replaces curLocation before registerTargetNamespace, which therefore
         // maps the namespace to env.toFileName of that same namespace; inSchema is set before the
         // declarations are read so xmlns attributes on the schema element go into
         // schemaNamespaces.
         if (localName.equals("schema")) {
            schemaPath = path.toString();
            curLocation = this.getAttributeValue("targetNamespace");
            this.registerTargetNamespace();
            inSchema = true;
         }

         // Cache all namespace declarations as we hit them.
         this.registerNamespaceDeclarations();

         // Find out what state we're in if we haven't found one yet.
         if (state <= 0) {
            // Only the path is lower-cased before comparing here, while the branches below compare
            // it exactly.
            if (path.toString().toLowerCase().equals(schemaPath + "/import")) {
               state = STATE_IMPORT;
            } else if (path.toString().toLowerCase().equals(schemaPath + "/complextype")) {
               state = STATE_COMPLEX_TYPE;
            } else if (path.toString().toLowerCase().equals(schemaPath + "/simpletype")) {
               state = STATE_SIMPLE_TYPE;
            } else if (path.toString().toLowerCase().equals(schemaPath + "/element")) {
               state = STATE_ELEMENT;
            }
         }

         if (state >= 0) {
            // Only the import tag itself triggers a fetch; tags nested under it do nothing.
            if (state == STATE_IMPORT && (localName(data)).equals("import")) {
               this.importSchema();
            } else if (state == STATE_SIMPLE_TYPE) {
               // Set the current namespace from what the prefix was declared as
               String namespace = this.namespaceForPrefix(findPrefixForNamespace(curLocation));

               // A top-level simpleType creates and registers its definition only when its key
               // namespace:name is not cached yet.
               if (path.toString().equals(schemaPath + "/simpleType")) {
                  String typeName = getAttributeValue("name");

                  // Create a cached element so we don't bother doing it again.
                  if (!globalElements.containsKey(namespace + ":" + typeName)) {
                     this.startSimpleType(typeName);
                  }
               } else if (!(StringUtils.isEmpty(curName))) {
                  // Looked up by curName, so nested tags of an element's inline simpleType reach
                  // the definition startSimpleType registered under the element's name.
                  SimpleDefinition cachedSFel = (SimpleDefinition)globalElements.get(namespace + ":" + curName);
                  if (path.toString().equals(schemaPath + "/simpleType/restriction") ||
                                 path.toString().equals(schemaPath + "/element/simpleType/restriction") ||
                                 path.toString().equals(schemaPath + "/element/simpleType/restriction/annotation/appinfo") ||
                                 path.toString().equals(schemaPath + "/simpleType/restriction/annotation/appinfo")) {
                     // base is split at its first colon, e.g. xs:string gives typePrefix xs and
                     // typeName string; a base with no colon, or one starting with a colon, keeps
                     // an empty prefix.
                     String value = getAttributeValue("base");
                     String prefix = "";

                     if (value.indexOf(':') > 0) {
                        prefix = value.substring(0, value.indexOf(':'));
                        value = value.substring(value.indexOf(':') + 1);
                     }

                     cachedSFel.typePrefix = prefix;
                     cachedSFel.typeName = value;
                  }
			      else if (path.toString().equals(schemaPath + "/simpleType/restriction/enumeration") ||
                                     path.toString().equals(schemaPath + "/element/simpleType/restriction/enumeration") ||
                                     path.toString().equals(schemaPath + "/simpleType/restriction/annotation/appinfo/enumeration") ||
                                     path.toString().equals(schemaPath + "/element/simpleType/annotation/appinfo/enumeration")) {
                     // Enumeration values go through addEnumValue, which drops repeats.
                     String value = getAttributeValue("value");
				    this.addEnumValue(cachedSFel, value);
                  }
                  
                  // Documentation under these tags attaches to the simple type itself.
                  curFel = cachedSFel;
               }
            } else if (state == STATE_COMPLEX_TYPE) {
               // Set the current namespace from what the prefix was declared as
               String namespace = this.namespaceForPrefix(findPrefixForNamespace(curLocation));

               // A top-level complexType creates and registers a RecordGroup only when its key is
               // not cached yet.
               if (path.toString().equals(schemaPath + "/complexType")) {
                  if (!globalElements.containsKey(namespace + ":" + getAttributeValue("name"))) {
                     this.startComplexType(getAttributeValue("name"));
                  }
               } else if (!(StringUtils.isEmpty(curName))) {
                  // The group being filled, looked up by curName under the target namespace key.
                  RecordGroup cachedFel = (RecordGroup)globalElements.get(namespace + ":" + curName);

                  if (path.toString().equals(schemaPath + "/complexType/simpleContent/extension") ||
                                 path.toString().equals(schemaPath + "/element/complexType/simpleContent/extension")) {

					// The last base attribute wins, as the loop does not stop at a match.
					String baseType = null;
					for (int i=0; i < this.atts.getLength(); i++) {
                        if (atts.getLocalName(i).equals("base")) {
						   baseType = atts.getValue(i);
                        }
					}

					if (!StringUtils.isEmpty(baseType)) {
					   String prefix = null, type = null;
					   // Unlike the other splits, a colon at index 0 also splits here; a base with
					   // no colon leaves the group's type and reference unset.
					   if (baseType.indexOf(':') > -1) {
						  prefix = baseType.substring(0, baseType.indexOf(':'));
						  String uri1 = this.namespaceForPrefix(prefix);
						  type = baseType.substring(baseType.indexOf(':') + 1);

					      // Bases in the XML Schema namespace are built-in types, so only the type
					      // name and prefix are recorded, with no reference.
					      if (!uri1.equals("http://www.w3.org/2001/XMLSchema")) {
					         cachedFel.referenceName = type;
					         cachedFel.referencePrefix = prefix;
					         cachedFel.referenceNamespace = uri1;
					         // The reference is linked only if the referenced type is cached
					         // already; otherwise baseType stays unset, so the result
					         // depends on definition order.
					         if (globalElements.containsKey(cachedFel.referenceNamespace + ":" + cachedFel.referenceName)) {
					            cachedFel.baseType = globalElements.get(cachedFel.referenceNamespace + ":" + cachedFel.referenceName);
                              }
                           }

					      cachedFel.typePrefix = prefix;
					      cachedFel.typeName = type;
					   }
					}
                  
                  curFel = cachedFel;
                  } else if (path.toString().equals(schemaPath + "/complexType/sequence/element") ||
                                 path.toString().equals(schemaPath + "/complexType/complexContent/extension/sequence/element") ||
                                 path.toString().equals(schemaPath + "/complexType/attribute") ||
                                 path.toString().equals(schemaPath + "/complexType/complexContent/extension/attribute") ||
                                 path.toString().equals(schemaPath + "/element/complexType/sequence/element") ||
                                 path.toString().equals(schemaPath + "/element/complexType/complexContent/extension/sequence/element") ||
                                 path.toString().equals(schemaPath + "/element/complexType/attribute") ||
                                 path.toString().equals(schemaPath + "/element/complexType/complexContent/extension/attribute") ||
                                 path.toString().equals(schemaPath + "/complexType/simpleContent/extension/attribute") ||
                                 path.toString().equals(schemaPath + "/element/complexType/simpleContent/extension/attribute") ||
                                 path.toString().equals(schemaPath + "/complexType/sequence/choice/element") ||
                                 path.toString().equals(schemaPath + "/element/complexType/sequence/choice/element")) {
                     // Each attribute defaults to empty when absent, so minOccurs and maxOccurs
                     // stay as raw text and may be empty.
                     String name = "";
                     String type = "";
                     String prefix = "";
                     String max = "";
                     String min = "";

                     for (int i=0; i < this.atts.getLength(); i++) {
                        if (atts.getLocalName(i).equals("name")) {
                             name = atts.getValue(i);
                        }
                        else if (atts.getLocalName(i).equals("type")) {
                             type = atts.getValue(i);
                             if (type.indexOf(':') > 0) {
                                 prefix = type.substring(0, type.indexOf(':'));
                                 type = type.substring(type.indexOf(':') + 1);
                             }
                        }
                        else if (atts.getLocalName(i).equals("minOccurs"))
                        {
                             min = atts.getValue(i);
                        }
                        else if (atts.getLocalName(i).equals("maxOccurs"))
                        {
                             max = atts.getValue(i);
                        }
                     }

                     // The member takes the prefix bound to the target namespace, while its
                     // namespace is resolved from the group's prefix.
                     RecordDefinition fel = new RecordDefinition();
                     fel.name = name;
                     fel.typeName = type;
                     fel.minOccurs = min;
                     fel.maxOccurs = max;
                     fel.typePrefix = prefix;
                     fel.prefix = this.findPrefixForNamespace(curLocation);
                     fel.namespace = this.namespaceForPrefix(cachedFel.prefix);
                     fel.schemaName = this.baseName(curLocation);

                     // An unprefixed type gives an empty prefix, which namespaceForPrefix resolves
                     // to the target namespace; e.g. type tns:Address with tns bound to the target
                     // namespace records a reference to Address there and links baseType when that
                     // key is already cached.
                     String ns = namespaceForPrefix(prefix);
                        
                     if (ns != null && !ns.equals("http://www.w3.org/2001/XMLSchema")) {
                        fel.referenceName = type;
                        fel.referencePrefix = prefix;
                        fel.referenceNamespace = ns;

                        if (globalElements.containsKey(fel.referenceNamespace + ":" + type)) {
                           fel.baseType = globalElements.get(fel.referenceNamespace + ":" + type);
                        }
                     }

                     // The tag's local name decides whether fel joins elements or attributes, and
                     // a member whose name is already present is dropped.
                     addChildElement(cachedFel, data, fel);
                     // Later documentation attaches to the member, not the group.
                     curFel = fel;
                  } else if (path.toString().equals(schemaPath + "/complexType/complexContent/extension") ||
                                 path.toString().equals(schemaPath + "/element/complexType/complexContent/extension")) {
                     String value = getAttributeValue("base");
                     String prefix = "";

                     if (value.indexOf(':') > 0) {
                        prefix = value.substring(0, value.indexOf(':'));
                        value = value.substring(value.indexOf(':') + 1);
                     } else {
                        // An unprefixed base takes baseName(curLocation) as its prefix, which
                        // namespaceForPrefix then looks up like any declared prefix.
                        prefix = this.baseName(curLocation);
                     }

                     cachedFel.referenceName = value;
                     cachedFel.referencePrefix = prefix;
                     cachedFel.referenceNamespace = namespaceForPrefix(cachedFel.referencePrefix);

                     if (globalElements.containsKey(cachedFel.referenceNamespace + ":" + value)) {
                        cachedFel.baseType = globalElements.get(cachedFel.referenceNamespace + ":" + value);
                     }

                     curFel = cachedFel;
                  } else if (path.toString().startsWith(schemaPath + "/complexType/sequence/element/simpleType/restriction")) {
                     // The restriction tag turns the element just added into a SimpleDefinition:
                     // the new content is set on that element and then takes its place as the last
                     // entry of elements.
                     if (localName.equals("restriction")) {
					    RecordDefinition field = cachedFel.elements.get(cachedFel.elements.size() - 1);
					    SimpleDefinition content = new SimpleDefinition();
					    field.setContent(content);

					    if (StringUtils.isEmpty(content.typeName)) {
					       if (!StringUtils.isEmpty(getAttributeValue("base"))) {
						      String baseType = getAttributeValue("base");
						      if (baseType.indexOf(':') > 0) {
							     content.typePrefix = baseType.substring(0, baseType.indexOf(':'));
							     content.typeName = baseType.substring(baseType.indexOf(':') + 1);
							  } else {
							     content.typeName = baseType;
						      }
						   }
					    }

					    // Replacing the entry is what lets the enumeration and facet tags below
					    // cast the last entry to SimpleDefinition, so the restriction tag must
					    // come first.
					    cachedFel.elements.remove(cachedFel.elements.size() - 1);
						cachedFel.elements.add(content);
					 } else {
					    SimpleDefinition content = (SimpleDefinition)cachedFel.elements.get(cachedFel.elements.size() - 1);
					    if (localName.equals("enumeration")) {
						   // Repeated enumeration values are kept here, unlike in addEnumValue.
						   content.enumerations.add(getAttributeValue("value"));
						} else {
					       // The facets map is created on first use; any other tag under the
					       // restriction is stored by local name, e.g. maxLength with value 10
					       // becomes maxLength mapped to 10.
					       if (content.facets == null) content.facets = new Hashtable<>();
						   content.facets.put(localName, getAttributeValue("value"));
						}
					 }
                  }
               }
            } else if (state == STATE_ELEMENT) {
               // A top-level element with a type becomes a RecordDefinition that refers to that
               // type; one without a type only sets curName, so an inline simpleType or
               // complexType below it is built under the element's name.
               if (path.toString().equals(schemaPath + "/element")) {
                  String type = getAttributeValue("type");

                  // If this is not a reference, then we're on a schema-defined element
                  if (!(StringUtils.isEmpty(type))) {
                     RecordDefinition cachedFel = new RecordDefinition();
                     cachedFel.name = getAttributeValue("name");
                     cachedFel.namespace = curLocation;
                     cachedFel.referenceName = type;

                     for (int i=0; i<atts.getLength(); i++) {
                        if (atts.getLocalName(i).equals("type")) {
                           // Only a prefixed type fills typeName and both prefixes; an unprefixed
                           // type stays whole in referenceName.
                           if (type.indexOf(':') > 0) {
                              cachedFel.typeName = type.substring(type.indexOf(':') + 1);
                              cachedFel.referenceName = type.substring(type.indexOf(':') + 1);
                              cachedFel.referencePrefix = type.substring(0, type.indexOf(':'));
                              cachedFel.typePrefix = type.substring(0, type.indexOf(':'));
                           }
                           break;
                        }
                     }

                     cachedFel.referenceNamespace = this.namespaceForPrefix(cachedFel.referencePrefix);

                     // An element whose name equals its type name, e.g. name Order with type
                     // tns:Order, is not registered; registerElement keeps the first entry per
                     // key, so it could otherwise hold a key a type of that name would use.
                     if (!(cachedFel.name.equals(cachedFel.referenceName))) {
                        this.registerElement(cachedFel.name, cachedFel);
                     }

                     curFel = cachedFel;
                  } else
                     curName = getAttributeValue("name");
               } else if (path.toString().equals(schemaPath + "/element/simpleType")) {
                  // Switching state hands the nested tags to the simple and complex type branches,
                  // whose path lists include the /element/... forms.
                  this.startSimpleType(curName);
                  state = STATE_SIMPLE_TYPE;
               } else if (path.toString().equals(schemaPath + "/element/complexType")) {
                  this.startComplexType(curName);
                  state = STATE_COMPLEX_TYPE;
               }
            }
         }
      }
   }

   /**
    * The wsdl table applies only inside a wsdl element and outside any schema; everywhere else,
    * including before any wsdl tag, the schema table is used.
    */
   private Hashtable<String, String> currentNamespaces()
   {
      if (inWsdl && !inSchema) return wsdlNamespaces;
      return schemaNamespaces;
   }

   /**
    * Creates and registers the definition for name under the target namespace and makes it both
    * the current name and the current definition.
    */
   private void startSimpleType(String name)
   {
      // Set the current namespace from which prefix was declared
      String prefix = this.findPrefixForNamespace(curLocation);
      String namespace = this.namespaceForPrefix(prefix);

      curName = name;

      // Create a cached element so we don't bother doing it again.
      SimpleDefinition cachedSFel = new SimpleDefinition();
      cachedSFel.name = curName;
      cachedSFel.prefix = prefix;
      cachedSFel.namespace = namespace;
      cachedSFel.schemaName = this.baseName(curLocation);

      this.registerElement(curName, cachedSFel);
      curFel = cachedSFel;
   }

   private void startComplexType(String name)
   {
      // Set the current namespace from which prefix was declared
      String prefix = this.findPrefixForNamespace(curLocation);
      String namespace = this.namespaceForPrefix(prefix);
      curName = name;

      // Create a cached element so we don't bother doing it again.
	   RecordGroup cachedFel = new RecordGroup();
      cachedFel.name = curName;
      cachedFel.prefix = prefix;
      cachedFel.namespace = namespace;
	   cachedFel.schemaName = this.baseName(curLocation);

      this.registerElement(curName, cachedFel);
      curFel = cachedFel;
   }

   /**
    * Held under schemaLock since the definition lives in the shared cache.
    */
   private void addEnumValue(SimpleDefinition cfel, String value)
   {
      synchronized(schemaLock) {
         if (!cfel.enumerations.contains(value)) cfel.enumerations.add(value);
      }
   }

   /**
    * Tags other than element and attribute are ignored; the name check and the add run together
    * under schemaLock.
    */
   private void addChildElement(RecordGroup cfel, String name, RecordDefinition fel)
   {
      Vector array = null;
      String localName = localName(name);
      if (localName.equals("element")) array = cfel.elements;
      else if (localName.equals("attribute")) array = cfel.attributes;

      if (array != null) {
         boolean addIt = true;
         synchronized(schemaLock) {
            for (int i=0; i<array.size(); i++) {
               if (((RecordDefinition)array.elementAt(i)).name.equals(fel.name)) {
                  addIt = false;
                  break;
               }
            }

            if (addIt) array.add(fel);
         }
      }
    }

    @Override
    public void endElement(String uri, String definition, String data, boolean warning)
    {
        if (error == null) {
            // Clear the prefixes declared on the element that ends, before its level is left
            this.flushPendingNamespaces();

            // Decrement the current name level
            path.delete(path.toString().lastIndexOf('/'), path.length());

            // Back at the schema level or the document root, the state and curName are reset so
            // the next top-level tag picks a new state.
            if (state >= 0 && (path.length() == 0 || path.toString().equals(schemaPath + ""))) {
                state = -1;
                curName = "";
            }
        }

        // These resets run even after an error; leaving a wsdl or schema drops that whole prefix
        // table and the prefix memo, which may hold a result from it.
        String localName = localName(data);
        if (localName.equals("wsdl")) {
            inWsdl = false;
            wsdlNamespaces.clear();
            cachedPrefix = "";
            cachedNamespace = "";
        } else if (localName.equals("schema")) {
            inSchema = false;
            schemaNamespaces.clear();
            cachedPrefix = "";
            cachedNamespace = "";
        }

    }

    public void consumeBytes(byte[] data){}

    @Override
    public void characters(String data)
    {
        // If in documentation tag, set the current element's documentation to the given string value.
        if (curFel != null && path.toString().endsWith("/annotation/documentation")) {
            while(data.startsWith("\r\n")) data = data.substring(2);
            while(data.startsWith("\n")) data = data.substring(1);
            // Leading CR LF and LF sequences are stripped first, e.g. a chunk starting with CR LF,
            // LF then Text becomes Text; each call replaces the documentation set before.
            curFel.documentation = data;
        }
    }

    /**
     * Drops everything up to the first colon, e.g. xs:complexType gives complexType; a name
     * without a colon is returned unchanged.
     */
    private String localName(String data)
    {
        if (data.indexOf(":") != -1)
            return data.substring(data.indexOf(":") + 1);

        return data;
    }

    private void registerTargetNamespace()
    {
       this.cacheSchemaLocation(getAttributeValue("targetNamespace"), env.toFileName(curLocation));
    }

    /**
     * Each xmlns:p attribute binds p in the current table through addNamespace, keyed to the
     * current path so the binding ends with this element.
     */
    private void registerNamespaceDeclarations()
    {
       // Loop through all attributes and register any namespace declarations as we loop through them.
       for (int i = 0; i < atts.getLength(); i++) {
          if (atts.getPrefix(i).equals("xmlns")) {
             this.addNamespace(atts.getLocalName(i), atts.getValue(i));
          }
       }
    }

   /*
    * When an element with attributes has a namespace declaration, clear
    * those namespace declarations when we've come to the end of the element.
    */
   private void flushPendingNamespaces()
   {
      // Called while the path still ends with the closing element, which is the key addNamespace
      // used.
      if (pendingNamespaces.containsKey(path.toString())) {
         Vector prefixes = (Vector)pendingNamespaces.get(path.toString());
         Enumeration e = prefixes.elements();
         String prefix = "";

         while (e.hasMoreElements()) {
            prefix = (String)e.nextElement();
            this.removeNamespace(prefix);
         }

         pendingNamespaces.remove(path.toString());
      }
   }

   /**
    * The first declaration of a prefix in the current table wins; later ones are ignored, so their
    * element's end leaves the first in place.
    */
   private void addNamespace(String prefix, String namespace)
   {
      if (currentNamespaces().containsKey(prefix)) return;
      currentNamespaces().put(prefix, namespace);
      Vector<String> prefixes = null;

      // The prefix is queued under the current path, the element declaring it, for
      // flushPendingNamespaces.
      if (pendingNamespaces.containsKey(path.toString())) {
         prefixes = pendingNamespaces.get(path.toString());
         prefixes.add(prefix);
      } else {
         prefixes = new Vector();
         prefixes.add(prefix);
         pendingNamespaces.put(path.toString(), prefixes);
      }
   }

   private void removeNamespace(String prefix) { if (currentNamespaces().containsKey(prefix)) currentNamespaces().remove(prefix); }

   /**
    * The first location stored for a namespace URI stays; later calls for it do nothing.
    */
   private void cacheSchemaLocation(String uri, String location)
   {
      synchronized (namespaceLock) {
         if (!schemaLocations.containsKey(uri)) {
            schemaLocations.put(uri, location);
         }
      }
   }

   /**
    * Follows one import tag: resolves its location, skips it when already parsed for this
    * document, takes the schema text from the local cache or fetches it, and parses it with a new
    * parser sharing this context and env. Any exception is stored in error instead of being
    * thrown.
    */
   private void importSchema()
   {
      String location = getAttributeValue("schemaLocation");
      String nspace = getAttributeValue("namespace");

      // Imports lacking either schemaLocation or namespace are ignored.
      if (StringUtils.isEmpty(location) || StringUtils.isEmpty(nspace)) return;

      // Relative locations are resolved against baseLocation: its last segment is dropped, then
      // each .. removes a segment and other parts are appended, e.g. root/a/b/main.wsdl with
      // ../x/t.xsd gives root/a/x/t.xsd.
      if (location.startsWith("../") && !(StringUtils.isEmpty(baseLocation))) {
         String base = baseLocation;
         base = base.substring(0, base.lastIndexOf('/'));

         String[] subtree = location.split("/");
         for (int i=0; i<subtree.length; i++) {
            if (subtree[i].equals("..")) {
               base = base.substring(0, base.lastIndexOf('/'));
            } else {
               base = base + "/" + subtree[i];
            }
         }

         location = base;
      }

      try {
         // Only checked here; the nested parser's parseDocument does the marking.
         if (isImported(location)) return; // skip already imported definitions

         String definition = "";
         String name = this.baseName(location);
         String[] localSchemas = new String[0];
         String prefix = "";
         String localPath = "";

         // The cache directory gets a trailing separator, and SchemaStore is searched by the
         // schema's base name.
         if (env.isLocalCacheEnabled() && !(StringUtils.isEmpty(env.getCacheDirectory()))) {
            prefix = env.getCacheDirectory();
            if (!(prefix.endsWith(File.separator))) prefix += File.separator;

            SchemaStore.prepare(context, env.isLocalCacheEnabled(), prefix);
            localSchemas = SchemaStore.findSchemas(context, prefix, name);
         }

         // With no cached copy, the text is read through a locator for the location, and the
         // stream is closed even when reading fails.
         if (localSchemas.length == 0) {
		    // Fetch the schema, keeping a local copy when the local cache is enabled
			ResourceLocator locator = env.createLocator();
			locator.setLocation(location);
			ResourceStream stream = new ResourceStream(locator);
			try {
				definition = (new SchemaParser()).readText(stream);
			} finally {
				if (stream != null) stream.close();
			}

		    if (env.isLocalCacheEnabled()) {
               SchemaStore.save(context, definition, prefix + File.separator + name);
		    }
         } else {
            // Only the first cached match is used, and the namespace is mapped to the cached name.
            definition = SchemaStore.load(context, localSchemas[0]);

            this.cacheSchemaLocation(nspace, name);
         }

         // Make this recursive since XML schemas and WSDL definitions can both have imports of definitions
         if (!(StringUtils.isEmpty(definition))) {
            // The nested parser shares this document's static tables, so its definitions land in
            // the same cache; its failure is thrown from parseDocument and stored below.
            WsdlSchemaParser parser = new WsdlSchemaParser(context, env);
            parser.parseDocument(definition, location);
            localPath = env.getCacheDirectory() + name;
         }
      } catch (Exception error) {
         this.error = error;
         return;
      }
   }

   /**
    * Finds the prefix bound to a namespace, returning empty when none is found. When the base name
    * of curLocation is a recorded schema location, the namespace mapped to that location is
    * searched for instead; otherwise the one-entry memo is tried, then the current table is
    * searched for a prefix bound to curLocation itself, and only a non-empty hit is memoised.
    */
   private String findPrefixForNamespace(String curLocation)
   {
      String prefix = "";
      String schemaName = this.baseName(curLocation);

      // Resolve through the cached schema locations
      if (schemaLocations.containsValue(schemaName)) {
         Enumeration keys;
         String location = "", key = "";

         synchronized (namespaceLock) {
            keys = schemaLocations.keys();
         }

         while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            if (schemaLocations.get(key).equals(schemaName)) {
               location = key;
               break;
            }
         }

         Enumeration prefixes = currentNamespaces().keys();
         while (prefixes.hasMoreElements()) {
            String candidate = (String)prefixes.nextElement();
            // Returns the first prefix bound to that namespace; without one the result is empty.
            if (location.equals(currentNamespaces().get(candidate))) return candidate;
         }

         return prefix;
      }

      // Reuse the result of the last lookup
      if (!(StringUtils.isEmpty(cachedPrefix)) && cachedNamespace.equals(curLocation))
         return cachedPrefix;

      String namespace = "";

      // Search the declared prefixes
      if (currentNamespaces().containsValue(curLocation)) {
         Enumeration keys = currentNamespaces().keys();
         while (keys.hasMoreElements()) {
            prefix = (String)keys.nextElement();
            if (curLocation.equals(currentNamespaces().get(prefix))) {
               namespace = prefix;
               break;
            }
         }

         if (!(StringUtils.isEmpty(namespace))) {
            cachedPrefix = namespace;
            cachedNamespace = curLocation;
         }

         return namespace;
      }

      return prefix;
   }

   /**
    * An empty prefix means the target namespace, so it yields curLocation; an undeclared prefix
    * yields null from the table.
    */
   private String namespaceForPrefix(String prefix)
   {
      if (!(StringUtils.isEmpty(prefix))) return  ((String)currentNamespaces().get(prefix));
      else return curLocation;
   }

   /**
    * http or ../ locations ending in .xsd are mapped by env.toFileName; other non-http names lose
    * everything up to their last File.separator, e.g. schemas/t.xsd becomes t.xsd where the
    * separator is /; anything else is returned unchanged.
    */
   private String baseName(String name)
   {
      String base = name;
      if ((base.indexOf("http") == 0 || base.indexOf("../") == 0) && base.lastIndexOf(".xsd") == base.length() - 4)
         base = env.toFileName(base);
      else if (!(base.startsWith("http")) && base.lastIndexOf(File.separator) > 0) base = base.substring(base.lastIndexOf(File.separator) + 1);
      return base;
   }

   /**
    * Returns the first attribute of the current element with that local name, ignoring its prefix,
    * or empty when none matches, never null.
    */
   private String getAttributeValue(String s)
   {
      String retVal = "";

      for (int i=0; i < atts.getLength(); i++) {
         if (atts.getLocalName(i).equals(s)) {
            retVal = atts.getValue(i);
            break;
         }
      }

      return retVal;
   }

   /**
    * Keys are fel.namespace, a colon and name; an existing entry under the key is kept and the new
    * definition dropped.
    */
   public void registerElement(String name, RecordDefinition fel)
   {
      synchronized (schemaLock) {
         if (!globalElements.containsKey(fel.namespace + ":" + name)) {
            globalElements.put(fel.namespace + ":" + name, fel);
         }
      }
   }

   /**
    * Returns the shared table of a document itself, not a copy, or null when no parser was built
    * for that document id.
    */
   public static Hashtable<String, RecordDefinition> getSchemaTypes(String documentId)
   {
      if (schemaCacheByDocument.containsKey(documentId))
         return schemaCacheByDocument.get(documentId);
      else
         return null;
   }
}
