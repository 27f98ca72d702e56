/*
 * Loads the XML schema types for a service version once per process, under one static lock.
 * importSchemas uses cached .xsd files when some exist and the expected schema count is 0 or
 * equals their number. Otherwise it fetches the WSDL, downloads each http or https schema
 * location, caches it when caching is on, and parses it. resolveTypes then links every type
 * reference to its definition before the version is marked loaded. fetchSchema also stores record
 * types and lists by version, which the static getters return.
 */
package MivoVel;

import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SchemaImporter
{
    /**
     * Static, so imports for all instances and versions run one at a time.
     */
    private static Object lock = new Object();
    /**
     * Filled only by fetchSchema; a version loaded from cached files with useCache false gets no
     * entry here or in listsByVersion, and the getters return null for it.
     */
    private static Hashtable<String, Vector<RecordInfo>> typesByVersion = new Hashtable<String, Vector<RecordInfo>> ();
    private static Hashtable<String, Vector<RecordInfo>> listsByVersion = new Hashtable<String, Vector<RecordInfo>> ();
    /**
     * Versions whose types all resolved; a listed version skips the import, though
     * SchemaStore.prepare and findSchemas still run first.
     */
    private static Vector<String> loadedVersions = new Vector<String> ();

    /**
     * Import a list of schemas.
     *
     * @param useCache if true, re-load the WSDL even if the schemas
     * are already cached
     * @throws ConnectorException on an error if any
     *
     */
    public void importSchemas(ConnectionContext ctx, MetadataSource busCon, boolean useCache) throws ConnectorException
    {
        synchronized (lock)
        {
            SchemaStore.prepare(ctx, busCon.isSchemaCacheEnabled(), busCon.getSchemaCachePath());

            String[] schemaFiles = SchemaStore.findSchemas(ctx, busCon.getSchemaCachePath(), "*.xsd");

            // The version is marked only after every schema has parsed and its types resolved. A
            // failure before that leaves it unmarked, so the next call retries.
            if (!loadedVersions.contains(busCon.getVersion()))
            {
                // Three cached files with an expected count of 3, or of 0, use the cache; three
                // files against an expected 5, or no files at all, fall back to downloading.
                if (schemaFiles.length > 0 && ((busCon.getSchemaCount() == 0) || (schemaFiles.length == busCon.getSchemaCount())))
                {
                    // With useCache true the WSDL is also fetched, refreshing the stored record
                    // types and lists, while the schemas themselves still come from the cached
                    // files.
                    if (useCache)
                    {
                        fetchSchema(ctx, busCon);
                    }

                    for (int i = 0; i < schemaFiles.length; i++)
                    {
                        String content = SchemaStore.load(ctx, schemaFiles[i]);
                        WsdlSchemaParser wsdlParser = new WsdlSchemaParser(ctx, busCon);
                        wsdlParser.parseDocument(content, schemaFiles[i]);
                    }
                }
                else
                {
                    WsdlDocument wsdl = fetchSchema(ctx, busCon);
                    Vector<String> schemaURLs = new Vector<String> ();

                    Hashtable allSchemas = wsdl.getSchemaLocations();
                    Enumeration it = allSchemas.keys();

                    while (it.hasMoreElements())
                    {
                        String key = (String) it.nextElement();
                        String value = (String) allSchemas.get(key);

                        // Only http and https locations are downloaded; relative or other
                        // locations are skipped.
                        if (value.startsWith("http://") || value.startsWith("https://"))
                        {
                            schemaURLs.add(value);
                        }
                    }

                    for (int i = 0; i < schemaURLs.size(); i++)
                    {
                        ResourceLocator urlRequester = busCon.createRequest();
                        ResourceStream webRequesterGetDemo = null;
                        String schemaLocation;

                        try
                        {
                            schemaLocation = schemaURLs.elementAt(i);
                            // A location not ending in .xsd ends the whole import through the
                            // catch below, which logs it and rethrows it as a SearchException.
                            if (schemaLocation.endsWith(".xsd") == false)
                            {
                                throw ErrorFactory.create("Core", "The URL {0} could not be parsed. The URL must end with .xsd.", new Object[] { schemaLocation });
                            }

                            urlRequester.setUrl(schemaURLs.elementAt(i));

                            webRequesterGetDemo = new ResourceStream(urlRequester);

                            SchemaParser webBody = new SchemaParser();

                            String content = webBody.readBody(webRequesterGetDemo);

                            // Caching needs both the enabled flag and a non-empty path, and the
                            // file is saved only when findSchemas finds no cached file of that
                            // name, so an existing copy is kept.
                            if (busCon.isSchemaCacheEnabled() && CoreUtils.isNullOrEmpty(busCon.getSchemaCachePath()) == false)
                            {
                                String schemaFileName = busCon.getSchemaFileName(schemaLocation);
                                String schemaCachePathFixed = CoreUtils.normalizePath(busCon.getSchemaCachePath());

                                // Adds a trailing separator so the name joins as a child, e.g.
                                // /cache and a.xsd give /cache/a.xsd rather than /cachea.xsd.
                                if (schemaCachePathFixed.endsWith(File.separator) == false)
                                {
                                    schemaCachePathFixed = schemaCachePathFixed + File.separator;
                                }

                                String[] fileChk = SchemaStore.findSchemas(ctx, schemaCachePathFixed, schemaFileName);

                                if (fileChk.length == 0)
                                {
                                    SchemaStore.save(ctx, content, schemaCachePathFixed + schemaFileName);
                                }
                            }

                            WsdlSchemaParser wsdlParser = new WsdlSchemaParser(ctx, busCon);

                            wsdlParser.parseDocument(content, schemaLocation);
                        }
                        catch (Exception ex)
                        {
                            busCon.logException(ex);
                            throw new SearchException(CoreUtils.getErrorMessage(ex));
                        }
                        finally
                        {
                            // A failure in one schema stops the loop, but the stream opened for it
                            // is still disposed here.
                            if (webRequesterGetDemo != null)
                            {
                                webRequesterGetDemo.dispose();
                            }
                        }
                    }
                }

                Hashtable<String, RecordDefinition> tables = WsdlSchemaParser.getSchemaTypes(busCon.getVersion());
                Enumeration<String> it = tables.keys();

                while (it.hasMoreElements())
                {
                    String key = (String) it.nextElement();
                    RecordDefinition rec = tables.get(key);
                    // Each top-level type is resolved recursively, and the first unknown reference
                    // throws out of importSchemas.
                    resolveTypes(tables, rec);
                }

                // Marked once every type has resolved, so an unknown type error above leaves the
                // version unmarked.
                markLoaded(busCon.getVersion());

            }
        }
    }

    private WsdlDocument fetchSchema(ConnectionContext ctx, MetadataSource busCon) throws ConnectorException
    {
        String schemaLocation = busCon.getWsdlUrl();
        String wsdlContent = "";

        if ((CoreUtils.isNullOrEmpty(busCon.getSchemaCachePath()) == false) && schemaLocation.indexOf('/') > 0)
        {
            String fileName = schemaLocation.substring(schemaLocation.lastIndexOf('/') + 1);
            String[] files = SchemaStore.findSchemas(ctx, busCon.getSchemaCachePath(), fileName);

            // Zero or several matching files fall back to downloading.
            if (files != null && files.length == 1)
            {
                wsdlContent = CoreUtils.readAllText(files[0]);
            }
        }

        schemaLocation = busCon.getWsdlUrl();

        if (CoreUtils.isNullOrEmpty(wsdlContent))
        {
            ResourceLocator urlRequester = busCon.createRequest();
            ResourceStream webRequesterGetDemo = null;

            try
            {
                urlRequester.setUrl(schemaLocation);

                webRequesterGetDemo = new ResourceStream(urlRequester);

                SchemaParser webBody = new SchemaParser();

                wsdlContent = webBody.readBody(webRequesterGetDemo);

                // A reply starting with <html> or containing Not Found is rejected as an invalid
                // URL; the catch below logs it and rewraps its message.
                if (wsdlContent.trim().startsWith("<html>") || wsdlContent.contains("Not Found"))
                {
                    throw new SearchException(MessageFormat.format("The url {0} was not valid. Please check the specified Version to make sure it is a valid NetSuite version. If the version was recently released, it may not be available for usage in the Web API yet.", schemaLocation));
                }
            }
            catch (Exception ex)
            {
                busCon.logException(ex);
                throw new SearchException(CoreUtils.getErrorMessage(ex));
            }
            finally
            {
                if (webRequesterGetDemo != null)
                {
                    webRequesterGetDemo.dispose();
                }
            }
        }

        WsdlDocument wsdl = new WsdlDocument(ctx, busCon);
        wsdl.setLocation(schemaLocation);

        wsdl.setContent(wsdlContent);
        // Each fetch replaces this version's stored record types and lists.
        typesByVersion.put(busCon.getVersion(), wsdl.getRecordTypes());
        listsByVersion.put(busCon.getVersion(), wsdl.getRecordLists());

        return wsdl;
    }

    protected void resolveTypes(Hashtable<String, RecordDefinition> schemaTypes, RecordDefinition rec) throws ConnectorException
    {
        // Only definitions with no base type and a non-empty reference name are looked up, so
        // running again leaves linked types alone; namespace ns and name Item give the key
        // ns:Item.
        if (rec.baseType == null && !rec.referenceName.equals(""))
        {
            String qname = rec.referenceNamespace + ":" + rec.referenceName;

            if (schemaTypes.containsKey(qname))
            {
                RecordDefinition rt = schemaTypes.get(qname);
                rec.baseType = rt;
            }
            else
            {
                throw ErrorFactory.create("DescribeNativeLists", "The type {0} for element {1} was not recognized.", new Object[] { rec.referenceName, rec.name });
            }
        }

        // Group members are walked depth first, so references nested inside groups resolve too.
        if (rec instanceof RecordGroup)
        {
            for (int i = 0; i < ((RecordGroup) rec).elements.size(); i++)
            {
                RecordDefinition childRec = ((RecordGroup) rec).elements.elementAt(i);
                resolveTypes(schemaTypes, childRec);
            }
        }
    }

    private static void markLoaded(String targetVersion)
    {
        if (!loadedVersions.contains(targetVersion))
        {
            loadedVersions.add(targetVersion);
        }
    }

    /**
     * Get all the descriptions for a specific version
     */
    public static Hashtable<String, RecordDefinition> getDescriptions(String targetVersion)
    {
        // Reads straight from WsdlSchemaParser, whether or not the version is marked loaded.
        return WsdlSchemaParser.getSchemaTypes(targetVersion);
    }

    /**
     * Get all the record types for the specified version of WSDL
     */
    public static Vector<RecordInfo> getRecordTypes(String targetVersion)
    {
        Vector<RecordInfo> returnValue = null;

        // Hashtable rejects null keys, so this check keeps a null version from throwing
        // NullPointerException and returns null instead.
        if (CoreUtils.isNullOrEmpty(targetVersion) == false)
        {
            returnValue = typesByVersion.get(targetVersion);
        }
        return returnValue;
    }

    /**
     * Get all the record lists for the specified version of WSDL
     */
    public static Vector<RecordInfo> getRecordLists(String targetVersion)
    {
        Vector<RecordInfo> returnValue = null;

        // Same null and empty guard as getRecordTypes.
        if (CoreUtils.isNullOrEmpty(targetVersion) == false)
        {
            returnValue = listsByVersion.get(targetVersion);
        }
        return returnValue;
    }
}
