/*
 * Turns table rows into NetSuite SOAP record XML and search criteria, sends it through the
 * connection context with session-timeout retries, and turns responses, aggregate XML columns and
 * bulk temp tables back into rows. configure must run first: it fills context, connection,
 * requestParams and maxRetries, which nearly every later method reads. Write paths go through
 * partitionFields and buildRecordFields (or buildInsertRecords directly) to record XML, then
 * through sendBatch or executeRequest, and end in dispatchBatches writing result rows.
 * readBulkResults fills the internalIDRecordBindings those result rows are counted by. The
 * StringBuilder fields are scratch space shared by the XML renderers.
 */
package MivoVel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Holds per-connection request state: one instance is configured with a ConnectionContext and then
 * reused for several builds, so requestParams and the scratch buffers carry over between calls.
 */
public class NetSuiteRequestBuilder {
    /**
     * Created in configure only when configSessionHandler is true. When it is null,
     * executeWithSessionRetry neither acquires nor releases sessions, and no timeout retry can
     * fire because the session string stays empty.
     */
    protected SessionHandler sessionHandler;
    
    /**
     * Cleared by addAggregateColumns before each sub-table column load; buildAggregateRecords
     * declares its own local list of the same name, so this field is not the list it returns.
     */
    protected Vector<ConfigSource> recordList = new Vector<ConfigSource>();
    protected ConnectionContext context = null;
    /**
     * Built in configure from the context params. Record XML fragments are added here under the
     * multi-valued "record" key before executeRequest, and sendBatch removes that key before
     * queuing a batch.
     */
    protected ConfigSource requestParams = null;
    protected ConnectionProperties connection = null;
    protected Query query = null;
    /**
     * Number of session-timeout retries per request. configure replaces the default of 2 only when
     * MaximumRequestRetries is set, and queueBatchRequest hands the value to each RequestBatch.
     */
    protected int maxRetries = 2;
    /**
     * Null until getAggregatePostfix first runs; from then on it is cached as either "Aggregate"
     * or the empty string for the life of the builder.
     */
    protected String aggregatePostfix = null;
    /**
     * Scratch buffers shared by the XML renderers. Each user clears the buffer, fills it and reads
     * it into a String before calling anything that could clear it again, which keeps the
     * recursive calls of buildElementXml and buildXmlFromPath from overwriting each other's text.
     */
    private StringBuilder typeAttrBuffer = new StringBuilder();
    private StringBuilder pathBuffer = new StringBuilder();
    private StringBuilder indentBuffer = new StringBuilder();
    private StringBuilder xmlBuffer = new StringBuilder();
    /**
     * Used by internalIdAttr, externalIdAttr, typeIdAttr, nameElement and buildInsertRecords; the
     * attribute helpers each leave it empty when they return, so the next helper starts clean.
     */
    private StringBuilder valueBuffer = new StringBuilder();
    
    /**
     * Configures the builder and also creates a SessionHandler, so requests sent afterwards
     * acquire and release sessions and can retry after a session timeout.
     */
    protected void initialize( ConnectionContext context ) throws ScriptException {
        
        configure(context, true);
    }
    
    /**
     * The connection must be read before the SessionHandler is built and before
     * NetsuiteAuthConfig.applyProperties and the property lookups below use it.
     * ensureSearchDateType runs last and reads the connection from the context again by itself.
     */
    protected void configure( ConnectionContext context, boolean configSessionHandler ) throws ScriptException {
        
        this.context = context;
        // requestParams is a new params object filled from the context params; the fault-string,
        // fault-code, concurrency-fault and blocked-message patterns are then registered on it
        // with CONTAINS matching.
        this.requestParams = context.createParams();
        
        StringUtils.copyParams(context.getParams(), this.requestParams, false);
        StringUtils.addErrorPatterns(this.requestParams, NetsuiteConstants.FAULT_STRING_PATHS, NetsuiteConstants.FAULT_CODE_PATHS, NetsuiteConstants.CONCURRENCY_FAULT_PATHS, NetsuiteConstants.BLOCKED_MESSAGES, "CONTAINS");
        
        this.connection = (ConnectionProperties)context.getObject("connection");
        
        if (configSessionHandler)
            sessionHandler = new SessionHandler(this.connection);
        
        this.query = (Query)context.getObject("query");
        
        NetsuiteAuthConfig.applyProperties( context, this.requestParams, this.connection );
        
        this.requestParams.set("sensitiveurlparams", "platformCore:password," +
                "platformCore:consumerKey," + "platformCore:token");
        
        // The empty check keeps the default of 2 when the property is absent; when it is set,
        // getInt is given the current maxRetries as its default.
        if ( !StringUtils.isEmpty(this.connection.getProperty("MaximumRequestRetries") )) {
            this.maxRetries = this.connection.getInt("MaximumRequestRetries", this.maxRetries);
        }
        
        // PushExactNetsuiteXML turns on three request flags together: exact aggregate pushing, tag
        // printing and prefix removal from the exact XML.
        if (this.connection.getBoolean("PushExactNetsuiteXML", false)) {
            this.requestParams.set("pushexactnetsuiteaggregates", "true");
            this.requestParams.set("printtags", "true");
            this.requestParams.set("removeprefixesfromexactxml", "true");
        } 
        
        ensureSearchDateType(context);
    }
    
    /**
     * Registers a second pattern set, fault-message paths and timeout exception messages alongside
     * the fault string and code paths. configure does not call it, so requests get these patterns
     * only when a caller adds them.
     */
    protected void addSecondaryFilters() throws ScriptException {
        
        StringUtils.addErrorPatterns(this.requestParams, NetsuiteConstants.FAULT_STRING_PATHS, NetsuiteConstants.FAULT_CODE_PATHS, NetsuiteConstants.FAULT_MESSAGE_PATHS, NetsuiteConstants.TIMEOUT_EXCEPTION_MESSAGES, "CONTAINS");
    }
    
    /**
     * Runs a ListSimpleTypeValues call for the SearchDate type, but only while
     * NetsuiteMetadataConfig.loadRecords returns null for the configured version. It uses its own
     * params object holding only fault paths, auth properties and the type, so requestParams is
     * left untouched; the type entry is removed again after the call.
     */
    protected static void ensureSearchDateType(ConnectionContext context) throws ScriptException {
        
        ConnectionProperties connProps = (ConnectionProperties)context.getObject("connection");
        
        if (NetsuiteMetadataConfig.loadRecords(getVersionFromConfig(connProps)) == null) {
        
            ConfigSource source = context.createParams();
            StringUtils.addFaultPaths(source, NetsuiteConstants.FAULT_STRING_PATHS, NetsuiteConstants.FAULT_CODE_PATHS);
            NetsuiteAuthConfig.applyProperties( context, source, connProps );
            source.set( "type", "SearchDate" );
        
            ConnectionContext xContext = context;
            xContext.executeOperation(new ListSimpleTypeValuesOperation(), source);
            
            source.remove("type");
        }
    }
    
    /**
     * Logs pMessage at level 2 on the logger named by pValue; an empty pValue means nothing is
     * logged. The context argument is not read.
     */
    public void logMessage( ConnectionContext context, String pMessage, String pValue ) throws ScriptException {
            
        if (StringUtils.isEmpty(pValue)) return;
            
        LogManager.getLogger(pValue).log(2, pMessage);
    }
    
    /**
     * Keys that contain a hyphen or an underscore are upper-cased and their hyphens become
     * underscores, so "page-size" and "PAGE_SIZE" give the same key. Keys with neither character
     * are returned as they are, case included. A null key throws from contains.
     */
    public static String normalizeKey( String key ) {

        if (key.contains("-") || key.contains("_"))
            key = key.toUpperCase().replace('-', '_');
        
        return key;
    }
    
    /**
     * Sends one request from retry zero with useSessions false. executeWithSession differs only in
     * passing true, which executeWithSessionRetry hands to applyAuthParams as forceAuth and to
     * applyCookies.
     */
    protected void executeRequest(Operation operation, ConnectionContext context, ConfigSource source, Describable columns) throws ScriptException {
        
        executeWithRetry(operation, context, source, columns, 0, false);
    }
    
    protected void executeWithSession(Operation operation, ConnectionContext context, ConfigSource source, Describable columns) throws ScriptException {
        
        executeWithRetry(operation, context, source, columns, 0, true);
    }
    /**
     * Supplies this builder's session handler, retry limit and connection to the static retry
     * routine below.
     */
    private void executeWithRetry(Operation operation, ConnectionContext context, ConfigSource source, Describable columns, int retryCount, boolean useSessions) throws ScriptException {
 
        executeWithSessionRetry( operation, context, source, columns, retryCount, useSessions, this.sessionHandler, this.maxRetries, connection );
    }
    /**
     * Sends one request and retries it after a session timeout. A session string from the handler
     * becomes URL parameters unless it is empty or "sessionlock"; then auth parameters are
     * applied, SearchMoreWithId calls advance the page provider, and the operation runs, into
     * columns when they are given. On SESSION_TIMED_OUT with a non-empty session and retryCount
     * below maxRetries, the session is renewed and the method recurses with retryCount + 1, so
     * with the default of 2 a request is tried at most three times.
     */
    public static void executeWithSessionRetry(Operation operation, ConnectionContext context, ConfigSource source, Describable columns, int retryCount, boolean useSessions, SessionHandler sessionHandler, int maxRetries, ConnectionProperties connection) throws ScriptException {
        
        NetsuiteAuthConfig.checkPasswordAuthAllowed(connection);
        // Starts empty, so the finally block and the timeout check both see "no session" when
        // there is no handler or when acquiring the session throws.
        String session = "";
        
        try {
                        
            if (sessionHandler != null) {
                session = sessionHandler.acquireSession(context, source);
                // A "sessionlock" result stays in session, so it is released in finally and counts
                // as a non-empty session for the timeout retry, but it is never parsed as URL
                // parameters.
                if (!"sessionlock".equals(session) && !StringUtils.isEmpty(session)) {
                    applyUrlParams(session, source);
                }
            }
            
            // useSessions is passed as forceAuth, so session-based calls always have user,
            // password and authscheme removed and may get an NLAuth authentication value.
            applyAuthParams( connection, source, useSessions );
            
            // Paging: moves the page provider one past the requested pageindex while pages remain.
            // pageindex "2" with totalPages 5 sets page "3"; a missing index falls back to -1 and
            // sets page "0". When pageindex equals totalPages nothing changes.
            if (operation instanceof SearchMoreWithIdOperation) {

                PageState pageState = (PageState) ((StateStore)context.getObject("statestore")).get("pageobj");
                PageProvider pageProvider = (PageProvider) context.getObject("pageprovider");
        
                int index = StringUtils.parseInt(source.get("pageindex"), -1);
                if (pageState != null && index < pageState.totalPages) pageProvider.setPageIndex((index + 1)+"");
            }        

            // With columns the results are read into them through executeInto with a new params
            // object; without columns plain execute is used.
            if (columns != null)
                context.executeInto(operation, source, columns, context.createParams());
            else context.execute(operation, source);
        } catch (ScriptException e) {
                       
            // The error text decides the path: a timeout retries as described above;
            // WS_CONCUR_SESSION_DISALLWD or WS_REQUEST_BLOCKED is rethrown as a
            // ConcurrencyException, wrapped only when it is not one already; anything else,
            // including a timeout once the retries are used up, is rethrown unchanged.
            String message = StringUtils.getErrorMessage(e);
            
            if (message.contains("SESSION_TIMED_OUT") && retryCount < maxRetries && !StringUtils.isEmpty(session)) {
                // Renewal happens before the recursive call, which acquires a session again from
                // the start of this method.
                sessionHandler.renewSession(session, context, connection, source);
                retryCount++;
                executeWithSessionRetry(operation, context, source, columns, retryCount, useSessions, sessionHandler, maxRetries, connection);                        
            } else if (message.contains("WS_CONCUR_SESSION_DISALLWD") || message.contains("WS_REQUEST_BLOCKED")){
                if (!(e instanceof ConcurrencyException))
                    throw new ConcurrencyException(e);
                else throw e;
            } else throw e;             
        } finally {
            // Runs on success, on failure and after a retry alike, so each level of recursion
            // releases the session string it acquired, the empty one included.
            if (sessionHandler != null) sessionHandler.releaseSession(session, context, connection, source);
        }
        
        // Reached only when the request, or a retry of it, completed without throwing; the cookie
        // entries left on source are then removed.
        applyCookies(useSessions, source);
    }

    /**
     * Wraps the operation in a ResponseBatch that collectBatchRecords later reads, with a batch
     * size of 200, the connection's Timeout property (getInt given 300 as its default) and offset
     * 0.
     */
    private ResponseBatch buildRequest(Operation operation, ConnectionContext context, ConfigSource source) throws ScriptException {
        
        ResponseBatch batch = context.createResponseBatch(operation, source); 
        batch.setBatchSize(200);
        batch.setTimeout( connection.getInt("Timeout", 300));
        batch.setOffset(0);
        
        return batch;
    }
    
    /**
     * Parses a session string of semicolon-separated name=value pairs into source parameters:
     * "a=1;b=2" sets a to 1 and b to 2. Pieces without an equals sign are skipped, and only the
     * first two parts of a split piece are used.
     */
    public static void applyUrlParams( String sessionUrlParams, ConfigSource source ) throws ScriptException {
        
        for (String param : StringUtils.split(sessionUrlParams, ";")) {
            if (param.indexOf("=") > -1) {
                String[] paramParts = StringUtils.split(param, "=");
                ColumnAttrFormatter.setParameter(source, paramParts[0], paramParts[1]);
            }
        }   
    }
    
    /**
     * With sessions the cookiename and cookievalue pair is removed; without them the cookies entry
     * is removed, so neither form carries over on a reused source to the next request.
     */
    private static void applyCookies(boolean useSessions, ConfigSource source) throws ScriptException {
        
        if (useSessions) {
            source.remove("cookiename");
            source.remove("cookievalue");
        } else {
            source.remove("cookies");
        }
    }
    
    /**
     * Looks the table up as a record type for the connection's configured version; throws the
     * table-not-defined error when nothing matches.
     */
    protected RecordDefinition findTable( String tableName ) throws ScriptException {

        return findTableDefinition( tableName, getVersionFromConfig(this.connection), true );
    }
    
    /**
     * Scans every definition loaded for the version. With lookForRecord only RecordGroup
     * definitions whose base type is named "Record" can match; without it any definition can.
     * Names compare without case, and the first match in the Hashtable's enumeration order is
     * returned.
     */
    public static RecordDefinition findTableDefinition( String tableName, String versionKey, boolean lookForRecord ) throws ScriptException {
        
        Hashtable hashtable = NetsuiteMetadataConfig.loadRecords(versionKey);

        RecordDefinition definition = null;
        for (Enumeration e = hashtable.keys(); e.hasMoreElements();) {
            
            RecordDefinition listRow = (RecordDefinition)hashtable.get((String)e.nextElement());
            if (lookForRecord && (listRow.baseType != null && listRow.baseType.name.equals("Record"))) {
                if (listRow instanceof RecordGroup && tableName.equalsIgnoreCase(listRow.name)) {
                    definition = listRow; 
                    break;
                }
            } else 
                if (!lookForRecord && tableName.equalsIgnoreCase(listRow.name)) {
                    definition = listRow;
                    break;
                }
        }
        
        if (definition == null) throw ErrorFactory.createException("Core", "The {0} table is not defined.", new Object[]{tableName});
        
        return definition;
    } 
    
    /**
     * Builds one record's instance tree: root starts as a copy of the metadata base, and each
     * column with an internal column name is written into it through setFieldValue. Columns come
     * either from selectedColumns, whose positions match customFieldsNames and internalColumnRefs,
     * or, when customFieldsNames is null, from the record's own names sorted through
     * NamedItemSorter and looked up in custFieldAttributes.
     */
    private RecordDefinition buildRecordFields(ConfigSource record, Hashtable<String, FieldDefinition> custFieldAttributes, RecordDefinition base, String[] customFieldsNames, Integer[] customFieldsIndCustomFieldsIndexes, FieldDefinition[] selectedColumns, InternalColumnRef[] internalColumnRefs) throws ScriptException {

        RecordGroup root = new RecordGroup();
        base.copyTo(root);
        List list = null;
        if (customFieldsNames == null) {
            customFieldsNames = record.getNames();
            list = new ArrayList();
            for (int x=0; x < customFieldsNames.length; x++) {
                NamedItemSorter.insertSorted(list, new StringKey(customFieldsNames[x]), false, false);
            }
        }      

        for (int i = 0; i < customFieldsNames.length; i++) {

            // Without selectedColumns, names that are not in the standard-column map are skipped,
            // which leaves custom fields to the customFieldList builders.
            if (selectedColumns == null && !custFieldAttributes.containsKey(((SortableNamedItem)list.get(i)).getValue())) continue;       
            
            FieldDefinition curField = selectedColumns != null?selectedColumns[i]:custFieldAttributes.get(((SortableNamedItem)list.get(i)).getValue());
            
            String internalColumnName = curField.getName();
            String internalId = curField.getAttribute("other:internalcolumnname");

            // Skips columns whose internal column name is empty, since without it there is no path
            // to write the value to.
            if (StringUtils.isEmpty(internalId)) continue; // Columns without an internal column name are not pushed
             
            String childPath = internalId;
            String index = ""; 
            
            boolean pathExists = false;
            // key is the column key under which the record stores this column's values; count and
            // getValue below read it.
            String key = StringUtils.toColumnKey(internalColumnName);
            
            // Finds the shortest comma prefix of the internal path whose last segment repeats
            // according to pathExists. For "itemList,item,quantity" where "itemList,item" is the
            // first prefix to return true, childPath becomes "itemList,item" and index becomes
            // ",quantity".
            if (internalColumnRefs == null) {
                
                String path = "";
                String[] internalIdList = internalId.split(",");
                
                for (int j = 0; j < internalIdList.length; j++) {
                    if (path.length() > 0) path+=",";
                    path+=internalIdList[j];
                    
                    if (pathExists(path, base)) {
                        childPath = path;
                        pathExists = true;
                        // index holds the rest of the path after the repeating prefix, starting
                        // with its comma; it stays empty when the whole path is the repeating
                        // part.
                        if (!(childPath.length() >= internalId.length())) index = internalId.substring(childPath.length());
                        break;
                    }
                }                  
            } else {
                
                // References resolved once by partitionFields give the same three results without
                // walking the metadata again for each record.
                childPath = internalColumnRefs[i].path;
                index = internalColumnRefs[i].suffix;
                pathExists = internalColumnRefs[i].exists;
            }
            
            // A repeating path gets one setFieldValue per stored value, with a 1-based #n marker
            // after the repeating segment: two values in the example above go to
            // "itemList,item#1,quantity" and "itemList,item#2,quantity", building two separate
            // item nodes. A non-repeating path takes only the first value, or with column refs the
            // value at that column's index.
            if (pathExists) {
                
                for (int m = 0; m < record.count(key); m++)
                    setFieldValue(root, base, (childPath+"#"+(m+1)+index).split(","), record.getValue(key, m), curField.getAttribute("other:internaltype"));            
            }
            else 
                if (internalColumnRefs == null)
                    setFieldValue(root, base, internalId.split(","), record.getValue(key, 0), curField.getAttribute("other:internaltype"));            
                else {
                    String value = getFieldValue(record, key, customFieldsIndCustomFieldsIndexes[i].intValue());
                    setFieldValue(root, base, internalId.split(","), value, curField.getAttribute("other:internaltype"));                
                }
        }
        
        return root;
    }   
    
    /**
     * Writes update-style record XML for every record and sends it. Each record first becomes an
     * instance tree, customFieldList XML and a blank-field list; each tree is then rendered under
     * a platformMsgs:record element typed as base.name with the record namespace and any root
     * attributes. Records are grouped into batches of getBatchSize: full batches are queued
     * through sendBatch as they fill, whatever useBatches says, and only the last batch follows
     * the useBatches choice. dispatchBatches then writes the queued responses out as result rows.
     */
    protected void buildRecordsXml(Vector<FieldDefinition> columnNames, RecordDefinition base, Vector<ConfigSource> records, String namespaceUrl, String recordInternalId, String customValueListFieldName, Operation operation, String tableName, Describable columns, boolean includeNullFields, String updateBy, Hashtable<Integer, Integer> internalIDRecordBindings, boolean isAccountingBook, boolean useBatches, int lastRetryCount) throws ScriptException {

        int batchSize = getBatchSize(isAccountingBook);
        Vector batch = new Vector();
        Vector rows = new Vector();
        Vector customFieldListsXml = new Vector();
        Vector nullList = new Vector();
        
        HashMap updateByColumns = null;
        ColumnState state = new ColumnState();
        int updateByColumnsCount = -1;
        
        // An indexed first record supplies the index map that partitionFields uses to keep only
        // the columns the input actually carries.
        if (records.size() > 0 && records.get(0).isIndexed()) {
            updateByColumns = records.get(0).getIndexMap();
            updateByColumnsCount = updateByColumns.size();
        }
        
        partitionFields(updateByColumns, base, columnNames, records, updateBy, state);
        
        for (int i = 0; i < records.size(); i++) {

            ConfigSource record = records.elementAt(i);
            // Custom fields bound to a named custom field list are rendered first and stored back
            // into the record under the list's name, before the instance tree is built.
            setCustomFieldValues(record, collectCustomFieldValues(record, state.listFields, base.prefix, state.listFieldNames, state.listFieldIndexes), state.listFields);
        
            // Re-partitions when the index map holds more entries than it did before the loop, so
            // columns added to it by later records are taken into account.
            if (updateByColumns != null && updateByColumnsCount < updateByColumns.size() ) {
                partitionFields(updateByColumns, base, columnNames, records, updateBy, state);
            }

            RecordDefinition root2 = buildRecordFields(record, state.standardColumns, base, state.columnNames, state.columnIndexes, state.columnDefinitions, state.columnRefs);
            
            // One blank-field list per record, filled by buildCustomFieldListXml for empty custom
            // values and later by buildElementXml for empty numeric, boolean and dateTime
            // elements; nullList keeps it at the record's position.
            Vector blankFieldList = new Vector();
            nullList.add(blankFieldList);
            
            String customFieldList = buildCustomFieldListXml(record, state.customFields, root2.prefix, blankFieldList);           
            // Hash markers are stripped only after the tree is complete, because setFieldValue
            // needs them while building to tell repeated siblings apart.
            stripHashSuffix(root2);                   
            rows.add(root2);
            customFieldListsXml.add(customFieldList);
        }

        // Prefixes that buildElementXml treats as already in scope: the three platform prefixes
        // for the configured version plus the first row's record prefix, so xmlns declarations are
        // written only for other prefixes.
        Hashtable namespaceHash = new Hashtable();
        List<ResponseBatch> queuedResponseBatches = new ArrayList<ResponseBatch>();
        
        namespaceHash.put("platformMsgs", String.format("urn:messages_%1$s.platform.webservices.netsuite.com", getVersionFromConfig(this.connection)));
        namespaceHash.put("platformCore", String.format("urn:core_%1$s.platform.webservices.netsuite.com", getVersionFromConfig(this.connection)));
        namespaceHash.put("platformCommon", String.format("urn:common_%1$s.platform.webservices.netsuite.com", getVersionFromConfig(this.connection)));
        if (rows.size() > 0) namespaceHash.put(((RecordDefinition)rows.get(0)).prefix, ((RecordDefinition)rows.get(0)).namespace);
            
        StringBuilder fieldListXml = new StringBuilder();
        StringBuilder recordXmlSb = new StringBuilder();
        StringBuilder xmlNamespaces = new StringBuilder();
        StringBuilder recordAttributesXml = new StringBuilder();
        StringBuilder elementXmlBuffer = new StringBuilder();
        
        for (int i = 0; i < rows.size(); i++) {

            // Checked before a record is added, so a batch is sent only when it is full and
            // another record follows: with a batch size of 100 and 250 records, two batches of 100
            // go out here and the last 50 are handled after the loop.
            if (batch.size() == batchSize) {
                sendBatch(operation, batch, includeNullFields, queuedResponseBatches);
                batch.clear();
            }
            
            fieldListXml.setLength(0);     
            recordXmlSb.setLength(0);             
            RecordDefinition curRecord = (RecordDefinition)rows.elementAt(i);
            String customFieldListXml = (String)customFieldListsXml.elementAt(i); 
            recordAttributesXml.setLength(0);            
            
            // Only RecordGroup roots produce content: each element is rendered at eight spaces of
            // indentation, and each root attribute with a value becomes a platformCore attribute
            // on the record tag.
            if (curRecord instanceof RecordGroup) {
                
                RecordGroup rootGroup = (RecordGroup)curRecord;

                for (int m = 0; m < rootGroup.elements.size(); m++)
                    fieldListXml.append(buildElementXml(rootGroup.elements.elementAt(m), "        ", namespaceHash, true, (Vector)nullList.get(i), elementXmlBuffer));
                
                for (int m = 0; m < rootGroup.attributes.size(); m++) {
                    RecordDefinition curField = rootGroup.attributes.elementAt(m);
                    if (!StringUtils.isEmpty(curField.value))
                        recordAttributesXml.append(" platformCore:" + curField.name + "=\"" + StringUtils.escapeXml(curField.value) + "\"");                    
                } 
            }
            
            xmlNamespaces.setLength(0);
            // xmlNamespaces carries just the internalId attribute built from recordInternalId, the
            // same value for every record in this call.
            if (!StringUtils.isEmpty(recordInternalId))
                xmlNamespaces.append("internalId=\"" + StringUtils.escapeXml(recordInternalId) + "\"");
            
            String nullFieldsSublist = "";
            if (includeNullFields) {
                nullFieldsSublist = buildNullFieldList((Vector)nullList.get(i));
            }
            
            // A custom value list record with no fields and no custom fields still gets an empty
            // element named by customValueListFieldName, so such a record carries at least that
            // element.
            if (!StringUtils.isEmpty(customValueListFieldName) && fieldListXml.length() == 0 && customFieldListXml.length() == 0)
                fieldListXml.append("        <" + curRecord.prefix + ":" + customValueListFieldName + "/>\r\n");
           
            recordXmlSb.append("      <platformMsgs:record " + xmlNamespaces.toString() + " xsi:type=\"" + curRecord.prefix + ":" + base.name + "\" xmlns:" + curRecord.prefix + "=\"" + namespaceUrl + "\"" + recordAttributesXml + ">\r\n" + fieldListXml.toString() + customFieldListXml + nullFieldsSublist + "      </platformMsgs:record>\r\n");
            batch.add(recordXmlSb.toString());         
        }
      
        if (batch.size() > 0) 
        {   
            // Without batches the remaining records go out as "record" params in one
            // executeRequest per 200: a final batch of 200 is sent inside the loop at j = 199 and
            // the size check below then skips a second send, while a batch of 150 is sent once by
            // that check.
            if (!useBatches) {      
                for (int j = 0; j < batch.size(); j++) {
                    
                    requestParams.add("record", (String)batch.elementAt(j));
                    
                    // Send every 200 records
                    if (j % 200 == 199) {                       
                        executeRequest(operation, context, requestParams, columns);
                        // Removes the fragments just sent, so the next chunk does not send them
                        // again.
                        requestParams.remove("record");
                    }
                }
                
                if (batch.size() > 0 && batch.size() % 200 != 0) 
                    executeRequest(operation, context, requestParams, columns); 
            }
            else {
                sendBatch(operation, batch, includeNullFields, queuedResponseBatches);
            }
            
            // Runs for both paths; when only executeRequest was used and no full batch was queued,
            // the queue is empty and it returns at once.
            dispatchBatches(queuedResponseBatches, tableName, lastRetryCount, internalIDRecordBindings);
            batch.clear();
        } 
    }
    
    /**
     * Sorts the columns into state for one set of records: standard columns into
     * state.standardColumns, custom fields with a customfieldlistname into the list arrays, other
     * custom fields into customFields. With an index map, columns whose lower-cased name is not in
     * it are dropped. With updateBy set, the first record's names decide which columns enter
     * sorted arrays, each paired with its index-map position, and standard columns also get a
     * resolved InternalColumnRef; without updateBy only the custom arrays are filled.
     */
    private void partitionFields(HashMap updateByColumns, RecordDefinition base, Vector<FieldDefinition> columnNames, Vector<ConfigSource> records, String updateBy, ColumnState state) throws ScriptException {
        
        Vector custFieldsVec = new Vector();
        Vector custFieldsListCustFieldsVec = new Vector();
        Hashtable customFieldListsListCustFields = new Hashtable();
        Hashtable customListsListCustFields = new Hashtable();
        
        state.standardColumns.clear();

        for (Enumeration e = columnNames.elements(); e.hasMoreElements();) {
            
            FieldDefinition curColumn = (FieldDefinition)e.nextElement();           
            if (StringUtils.parseBoolean(curColumn.getAttribute("other:iscustom"), false)) {
                                
                if (!StringUtils.isEmpty(curColumn.getAttribute("other:customfieldlistname"))) {
                    if (updateByColumns != null && !updateByColumns.containsKey( curColumn.getName().toLowerCase() )) continue;        
                    custFieldsListCustFieldsVec.add(curColumn); 
                    customListsListCustFields.put(curColumn.getName().toLowerCase(), curColumn);
                } else {
                    if (updateByColumns != null && !updateByColumns.containsKey( curColumn.getName().toLowerCase() )) continue;                    
                    custFieldsVec.add(curColumn);    
                    customFieldListsListCustFields.put(curColumn.getName().toLowerCase(), curColumn);
                }
            } else {
                if (updateByColumns != null && !updateByColumns.containsKey( curColumn.getName().toLowerCase() )) continue;                
                state.standardColumns.put(curColumn.getName().toLowerCase(), curColumn);
            }                       
        }
        
        // Every derived array is reset to null first, so a re-partition cannot leave arrays from
        // an earlier column set; listFields left null here is filled by the fallback at the end.
        state.columnNames = null;
        state.columnIndexes = null;
        state.columnDefinitions = null;
        state.columnRefs = null;
        state.customFields = null;
        state.listFieldNames = null;
        state.listFieldIndexes = null;
        state.listFields = null;
        
        if (!StringUtils.isEmpty(updateBy) && records.size() > 0) {
            
            String[] customFieldsNames = records.get(0).getNames();
            HashMap custColumnCustFieldIndices = records.get(0).getIndexMap();
            
            List sortedColumnsList = new ArrayList();
            List customFieldListsListSortedColumnsList = new ArrayList();
            List customListsListSortedColumnsList = new ArrayList();
               
            // Separate the updateBy columns according to their type
            for (int i=0; i < customFieldsNames.length; i++) {
                
                // Names found in none of the three maps are ignored, so record columns without
                // metadata never reach the arrays.
                if (state.standardColumns.containsKey(customFieldsNames[i])) {
                    NamedItemSorter.insertSorted(sortedColumnsList, new StringKey(customFieldsNames[i]), false, false);
                } else {
                    if (customFieldListsListCustFields.containsKey(customFieldsNames[i])) {
                        NamedItemSorter.insertSorted(customFieldListsListSortedColumnsList, new StringKey(customFieldsNames[i]), false, false);        
                    }
                    else
                        if (customListsListCustFields.containsKey(customFieldsNames[i])) {
                            NamedItemSorter.insertSorted(customListsListSortedColumnsList, new StringKey(customFieldsNames[i]), false, false);        
                        }
                }
            }
            
            // The four standard arrays share positions: entry i of names, index-map positions,
            // definitions and refs describes one column, and buildRecordFields reads them by that
            // shared index.
            state.columnNames = new String[sortedColumnsList.size()];  
            state.columnIndexes = new Integer[sortedColumnsList.size()];                
            state.columnDefinitions = new FieldDefinition[sortedColumnsList.size()];
            state.columnRefs = new InternalColumnRef[sortedColumnsList.size()];
            
            // Standard columns
            for (int i = 0; i < sortedColumnsList.size(); i++) {
                state.columnNames[i] = ((SortableNamedItem)sortedColumnsList.get(i)).getValue();
                state.columnIndexes[i] = (Integer)custColumnCustFieldIndices.get(state.columnNames[i]);
                state.columnDefinitions[i] = state.standardColumns.get(state.columnNames[i]);
                
                state.columnRefs[i] = new InternalColumnRef();
                // Resolves the internal column path here, so buildRecordFields reads the repeating
                // prefix, suffix and flag from the ref instead of walking the metadata per record.
                state.columnRefs[i].resolve(state.columnDefinitions[i].getAttribute("other:internalcolumnname"), base);
            }
            
            // Custom fields
            state.customFields = new FieldDefinition[customFieldListsListSortedColumnsList.size()];
            for (int i = 0; i < customFieldListsListSortedColumnsList.size(); i++) {
                state.customFields[i] = (FieldDefinition)customFieldListsListCustFields.get(((SortableNamedItem)customFieldListsListSortedColumnsList.get(i)).getValue());
            }
            
            // Custom fields that belong to a named custom field list
            state.listFieldNames = new String[customListsListSortedColumnsList.size()];
            state.listFieldIndexes = new Integer[customListsListSortedColumnsList.size()];
            state.listFields = new FieldDefinition[customListsListSortedColumnsList.size()];
            for (int i = 0; i < customListsListSortedColumnsList.size(); i++) {     
                state.listFieldNames[i] = ((SortableNamedItem)customListsListSortedColumnsList.get(i)).getValue();
                state.listFieldIndexes[i] = (Integer)custColumnCustFieldIndices.get(state.listFieldNames[i]);
                state.listFields[i] = (FieldDefinition)customListsListCustFields.get(state.listFieldNames[i]);
            }
        
        } else {
            
            state.customFields = new FieldDefinition[custFieldsVec.size()];
            for (int j = 0; j < state.customFields.length; j++) {
                state.customFields[j] = (FieldDefinition)custFieldsVec.get(j);
            }            
        }
        
        // When updateBy was not used, listFields falls back to every list-bound custom column in
        // metadata order; with updateBy it was already built from the sorted names.
        if (state.listFields == null) {
            
            state.listFields = new FieldDefinition[custFieldsListCustFieldsVec.size()];
            for (int j = 0; j < custFieldsListCustFieldsVec.size(); j++) {
                state.listFields[j] = (FieldDefinition)custFieldsListCustFieldsVec.get(j);
            }      
        }       
    }
    
    /**
     * Wraps each name in a platformCore:name element inside one nullFieldList. An empty vector
     * gives an empty string, so records without blanks get no nullFieldList element. Names are
     * written as they are, without escaping.
     */
    private String buildNullFieldList(Vector<String> nullFields) {
        
        StringBuilder nullFieldListXmlSb = new StringBuilder();
        
        for (String customFieldName : nullFields) {
            if (nullFieldListXmlSb.length() == 0)
                nullFieldListXmlSb.append("        <platformCore:nullFieldList>\r\n");            

            nullFieldListXmlSb.append("          <platformCore:name>" + customFieldName + "</platformCore:name>\r\n");            
        }           
        
        if (nullFieldListXmlSb.length() > 0)
            nullFieldListXmlSb.append("        </platformCore:nullFieldList>\r\n");
        
        return nullFieldListXmlSb.toString();
    }
    
    /**
     * Stores each rendered fragment in the record under the first list field's
     * customfieldlistname, at value index i. Nothing is stored when there are no fragments, no
     * list fields, or that name is empty; only the first list field's name is read, so every
     * fragment goes under it.
     */
    protected void setCustomFieldValues(ConfigSource record, Vector<String> custFieldsVec, FieldDefinition[] custFields) throws ScriptException {
        
        if (custFieldsVec.size() > 0 && custFields.length > 0) {
            
            String customFieldListName = custFields[0].getAttribute("other:customfieldlistname");
            if (!StringUtils.isEmpty(customFieldListName))
                for (int i = 0; i < custFieldsVec.size(); i++)
                    record.setValue(customFieldListName, custFieldsVec.elementAt(i), i);
        }
    }
    
    
    /**
     * Returns one XML fragment of customField nodes for each value offset of the given custom fields.
     */
    protected Vector<String> collectCustomFieldValues(ConfigSource row, FieldDefinition[] custFields, String nodeName, String[] customFieldsNames, Integer[] customFieldIndexes) throws ScriptException {
        
        Vector<String> custFieldXmlRows = new Vector<String>();
        
        // maxCustFieldCount is the largest number of values any of the fields holds; fields with
        // fewer values produce no node at the higher offsets. Two fields holding 3 values and 1
        // value give 3 fragments, the last two containing only the first field.
        int maxCustFieldCount = 0;      
        for (int i = 0; i < custFields.length; i++) {
            if (!row.isIndexed()) {
                String key = StringUtils.toColumnKey( custFields[i].getName() );
                if (row.count(key) > maxCustFieldCount)
                    maxCustFieldCount = row.count(key);
            } else {
                
                // In indexed mode a single String counts as one value and a Vector as its size;
                // null or any other object adds nothing.
                HashMap updateByColumns = row.getIndexMap();
                Object value = row.getValues().get((Integer)updateByColumns.get( custFields[i].getName().toLowerCase() ));

                if (value instanceof String && maxCustFieldCount == 0)
                    maxCustFieldCount = 1;
                else if (value instanceof Vector) {
                    Vector customFieldValue = (Vector)value;
                    if (customFieldValue.size() > maxCustFieldCount)
                        maxCustFieldCount = customFieldValue.size();             
                }
            }
        }
        
        for (int i = 0; i < maxCustFieldCount; i++) {
            // The fragments are not wrapped in a customFieldList element, are indented twelve
            // spaces, and blank values are not collected because no null-field list is passed.
            custFieldXmlRows.add( buildCustomFieldXml(row, custFields, nodeName, i, "            ", false, null) );
        }

        return custFieldXmlRows;
    }    
    
    
    /**
     * Returns the customFieldList portion of a record.
     */
    protected String buildCustomFieldListXml(ConfigSource record, FieldDefinition[] custFields, String nodeName, Vector<String> nullFieldList) throws ScriptException {
        
        // Renders offset 0 of the custom fields wrapped in nodeName:customFieldList and records
        // the blank ones in nullFieldList; buildRecordsXml passes the record tree's prefix as
        // nodeName.
        return buildCustomFieldXml(record, custFields, nodeName, 0, "        ", true, nullFieldList);
    }
    
    /**
     * Returns the customField nodes for the given value offset, wrapped in a customFieldList when requested.
     * Blank values are added to the null field list.
     */    
    protected String buildCustomFieldXml(ConfigSource record, FieldDefinition[] custFields, String nodeName, int offset, String baseIndent, boolean useCustFieldList, Vector<String> nullFieldList) throws ScriptException {

        // Collects select, document, image and multi-select values by base name through
        // addColumnValue, so several columns that fill parts of one reference (name, internalid,
        // externalid, type) end up in one customField node, written after the simple ones.
        Hashtable multiSelectFields = new Hashtable();
        StringBuilder custFieldList = new StringBuilder();
        
        HashMap updateByColumns = null;
        Vector internalNameField = null;
        
        if (record.isIndexed()) {
            
            updateByColumns = record.getIndexMap();
            internalNameField = record.getValues();
        }
                    
        for (int j = 0; j < custFields.length; j++) {
            
            FieldDefinition curColumn = custFields[j];
            String colName = curColumn.getName();
            String value = null;
            boolean cont = false;

            // cont marks that the field has a value at this offset: in plain records when count
            // exceeds the offset, in indexed records when the Vector is long enough, or for a
            // single String at offset 0 only. Fields without a value at this offset produce
            // nothing, not even a null-field entry.
            if (!record.isIndexed()) {
                
                String key = StringUtils.toColumnKey( colName );
                if (record.count(key) > offset) {
                    cont = true;
                    value = record.getValue(key, offset);
                }
            } else {
                
                int vectorIndex = (Integer)updateByColumns.get( colName.toLowerCase() );                
                if (internalNameField.size() > vectorIndex) {
                    
                    Object customFieldValues = internalNameField.get(vectorIndex);
                    if (customFieldValues instanceof Vector && ((Vector)customFieldValues).size() > offset) {
                        cont = true;
                        value = (String)((Vector)customFieldValues).get(offset);
                    } else if (customFieldValues instanceof String && offset == 0) {
                        cont = true;
                        value = (String)customFieldValues;         
                    }                    
                }
                    
            }
            
            if (cont) {
    
                String fieldName = curColumn.getAttribute("other:internalcolumnname");
                int dataType = curColumn.getDataType();
                
                // An empty value becomes a null-field entry named by scriptid, or failing that by
                // internalid with everything up to its first period removed ("a.custbody5" gives
                // "custbody5"); a name already in the list is not added twice.
                if (StringUtils.isEmpty(value)) {                     
                    
                    String name = curColumn.getAttribute("other:scriptid");
                    if (StringUtils.isEmpty(name)) {
                        name = curColumn.getAttribute("other:internalid");
                        
                        if (name.indexOf('.') > 0)
                            name = name.substring(name.indexOf('.')+1);
                    }
                    
                    if (nullFieldList != null && !nullFieldList.contains(name))
                        nullFieldList.add(name);
                } else {

                    // The value is formatted for its data type before anything is written, and the
                    // wrapper is opened only with the first non-blank field, so a list holding
                    // only blanks renders as an empty string.
                    value = formatValueByType(value, dataType);
                    if (custFieldList.length() == 0 && useCustFieldList)
                        custFieldList.append(baseIndent+"<" + nodeName + ":customFieldList>\r\n");
                    
                    String entityName = "";
                    String fieldType = curColumn.getAttribute("other:internaltype");
                        
                    if (fieldType.equals("_listRecord") || fieldType.equals("_document") || fieldType.equals("_image")) {
                        
                        entityName = "SelectCustomFieldRef";
                        
                        // A bare internal name such as "custentity7" becomes "custentity7,name",
                        // so the value fills the reference's name part.
                        if (fieldName.indexOf(',') == -1 && fieldName.indexOf('.') == -1)
                            fieldName += ",name";
                        
                        if (!StringUtils.isEmpty(value))
                            addColumnValue(fieldName, multiSelectFields, value, curColumn.getAttribute("other:internalid"), entityName);
                        
                    } else if (fieldType.equals("_multipleSelect")) {

                            entityName = "MultiSelectCustomFieldRef"; 
                            
                            if (fieldName.indexOf(',') == -1 && fieldName.indexOf('.') == -1)
                                fieldName += ",name";                       
                            
                            if (!StringUtils.isEmpty(value))
                                addColumnValue(fieldName, multiSelectFields, value, curColumn.getAttribute("other:internalid"), entityName);
                    } else {
                            
                        // Scalar internal types map to their CustomFieldRef types; any other type
                        // falls back to StringCustomFieldRef.
                        if (fieldType.equals("_datetime") || fieldType.equals("_date") || fieldType.equals("_timeOfDay"))
                            entityName = "DateCustomFieldRef";
                        else if (fieldType.equals("_currency") || fieldType.equals("_decimalNumber") || fieldType.equals("_percent"))
                            entityName = "DoubleCustomFieldRef";
                        else if (fieldType.equals("_checkBox"))
                            entityName = "BooleanCustomFieldRef";
                        else if (fieldType.equals("_integerNumber"))
                            entityName = "LongCustomFieldRef";
                        else
                            entityName = "StringCustomFieldRef";
                        
                        if (entityName.equals("StringCustomFieldRef") || !StringUtils.isEmpty(value))
                            custFieldList.append(String.format(baseIndent+"  <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\"><platformCore:value>%3$s</platformCore:value></platformCore:customField>\r\n", curColumn.getAttribute("other:internalid"), entityName, StringUtils.escapeXml(value)));
                    }
                }
            }
        }
        
        // Reference fields gathered above are appended after the scalar ones, still inside the
        // wrapper opened by the first non-blank field.
        appendCustomFieldRefs(multiSelectFields, custFieldList, baseIndent + "  ");
        
        if (custFieldList.length() > 0 && useCustFieldList)
            custFieldList.append(baseIndent + "</" + nodeName + ":customFieldList>\r\n");
        
        return custFieldList.toString();
    }
    
    /**
     * Reads one value for fieldName at offset from either record form. Plain records use the
     * column key and give null past the last value; indexed records look up the lower-cased name
     * in the index map and, unlike buildCustomFieldXml, return a single String value for every
     * offset.
     */
    public static String getFieldValue(ConfigSource record, String fieldName, int offset) throws ScriptException {
        
        String value = null;
        HashMap updateByColumns = null;
        Vector internalNameField = null;
        
        if (record.isIndexed()) {
            updateByColumns = record.getIndexMap();
            internalNameField = record.getValues();
        }
        
        if (!record.isIndexed()) {
            
            String key = StringUtils.toColumnKey( fieldName );
            if (record.count(key) > offset) {
                value = record.getValue(key, offset);
            }
        } else {
            
            int vectorIndex = (Integer)updateByColumns.get( fieldName.toLowerCase() );
            if (internalNameField.size() > vectorIndex) {
                
                Object customFieldValues = internalNameField.get(vectorIndex);
                if (customFieldValues instanceof Vector && ((Vector)customFieldValues).size() > offset) {
                    value = (String)((Vector)customFieldValues).get(offset);
                } else if (customFieldValues instanceof String)
                    value = (String)customFieldValues;                    
            }
        }
        
        return value;       
    }
    /**
     * Writes one platformCore:customField per collected reference, in Hashtable order and typed by
     * its refType; multi-select references write one value element per entry, other references one
     * value built from the reference itself.
     */
    private void appendCustomFieldRefs(Hashtable multiSelectFields, StringBuilder custFieldList, String indent) {
        
        for (Enumeration k = multiSelectFields.keys(); k.hasMoreElements();) {
            CustomFieldRef curRef = (CustomFieldRef)multiSelectFields.get((String)k.nextElement());
            
            custFieldList.append(indent + "<platformCore:customField platformCore:internalId=\"" + curRef.fieldId + "\" xsi:type=\"platformCore:" + curRef.refType + "\">\r\n");
            
            if (curRef.refType.equals("MultiSelectCustomFieldRef")) {
                    for (int m = 0; m < curRef.values.size(); m++) 
                        appendCustomFieldValue(custFieldList, (CustomFieldRef)curRef.values.elementAt(m), indent);
            } else 
                appendCustomFieldValue(custFieldList, curRef, indent);
            
            custFieldList.append(indent + "</platformCore:customField>\r\n");
        }           
    }
    /**
     * Builds a value element whose attributes come from the internalId, externalId and typeId
     * helpers and whose body is an optional name element; each helper supplies its own trailing
     * space, so absent parts leave nothing behind. An entry with nothing set gives
     * "<platformCore:value >" with an empty body.
     */
    private void appendCustomFieldValue(StringBuilder custFieldList, CustomFieldRef customFieldRef, String indent) {
        
        valueBuffer.setLength(0);
        String internalIdAttribute = internalIdAttr(customFieldRef.internalId);
        String externalIdAttribute = externalIdAttr(customFieldRef.externalId);
        String typeIdAttribute = typeIdAttr(customFieldRef.typeId);
        String nameValue = nameElement(customFieldRef.name);
        
        custFieldList.append(indent + "  <platformCore:value " + internalIdAttribute + externalIdAttribute + typeIdAttribute + ">" + nameValue + "</platformCore:value>\r\n");
    }  
    /**
     * Returns platformCore:internalId with the escaped id and a trailing space, or an empty string
     * when the id is the empty string; externalIdAttr below works the same way for the external
     * id.
     */
    private String internalIdAttr( String internalId ){
        
        String internalIdAttribute = "";
        
        if (!internalId.equals("")){
            valueBuffer.append("platformCore:internalId=\"").append(StringUtils.escapeXml(internalId)).append("\" ");
            internalIdAttribute = valueBuffer.toString();
            valueBuffer.setLength(0);
        }
        
        return internalIdAttribute;
    }
    private String externalIdAttr( String externalId ){
        
        String externalIdAttribute = "";
        
        if (!externalId.equals("")){
            valueBuffer.append("platformCore:externalId=\"").append(StringUtils.escapeXml(externalId)).append("\" ");
            externalIdAttribute = valueBuffer.toString();
            valueBuffer.setLength(0);
        }
        
        return externalIdAttribute;
    }  
    private String typeIdAttr( String typeId ){
        
        String typeIdAttribute = "";
        
        if (!StringUtils.isEmpty(typeId)){
            valueBuffer.append("platformCore:typeId=\"").append(StringUtils.escapeXml(typeId)).append("\" ");
            typeIdAttribute = valueBuffer.toString();
            valueBuffer.setLength(0);
        }
        
        return typeIdAttribute;
    } 
    /**
     * Unlike the attribute helpers, returns a whole escaped child element, used as the value
     * element's body.
     */
    private String nameElement( String name ){        
        
        String nameValue = "";
        
        if (!StringUtils.isEmpty(name)) {
            valueBuffer.append("<platformCore:name>").append(StringUtils.escapeXml(name)).append("</platformCore:name>");
            nameValue = valueBuffer.toString();
            valueBuffer.setLength(0);
        }
        
        return nameValue;
    }    
    /**
     * Renders one instance node and its children as indented XML. A node with a value gets it as
     * text, escaped unless isRawXml; a node without one gets its RecordGroup elements and then its
     * base type's elements, each two spaces deeper. recordXmlSb is cleared on entry and its
     * contents returned, and child calls share a separate fragment buffer, so a child never wipes
     * its parent's output.
     */
    private String buildElementXml(RecordDefinition root, String indent, Hashtable<String, String> namespaceHash, boolean defaultValIsAttribute, Vector<String> blankFieldList, StringBuilder recordXmlSb) {
        
        Vector<String> unpushedNamespaces = new Vector<String>();
        recordXmlSb.setLength(0);
        String namespace = root.prefix;
                
        // Numeric, boolean and dateTime nodes without a value lose both tags: their name goes onto
        // the blank list when one is given (record-level elements only, since children get null),
        // and turning off defaultValIsAttribute suppresses the open and close tags.
        if ((root.typeName.equals("double") || root.typeName.equals("int") || root.typeName.equals("boolean") || root.typeName.equals("long") || root.typeName.equals("dateTime")) && (root.value == null || root.value.length() == 0)) {
            if (blankFieldList != null)
                blankFieldList.add(root.name);
            
            defaultValIsAttribute = false;
        }

        if (defaultValIsAttribute) {
            
            // Declares the node's namespace only when its prefix is not yet in scope and remembers
            // it, so the declaration is taken out of namespaceHash again when this element closes
            // and siblings declare it anew.
            String namespaceDecl = namespaceDeclaration(root, namespaceHash);
            if (namespaceDecl.length() > 0)
                unpushedNamespaces.add(namespace);            
            
            typeAttrBuffer.setLength(0);
            // xsi:type is written only for non-xsd types that have both a type name and a prefix.
            if (!StringUtils.isEmpty(root.typeName) && !StringUtils.isEmpty(root.typePrefix) && !root.typePrefix.equals("xsd"))
                typeAttrBuffer.append(" xsi:type=\"" + root.typePrefix + ":" + root.typeName + "\"");
            
             recordXmlSb.append(indent + "<" + namespace + ":" + root.name + namespaceDecl + typeAttrBuffer.toString());
             xmlBuffer.setLength(0);
             
             appendAttributes(root, namespaceHash, unpushedNamespaces, xmlBuffer);
             
             recordXmlSb.append(xmlBuffer.toString());
             recordXmlSb.append(">");
        }
        
        indentBuffer.setLength(0);
        indentBuffer.append("  ").append(indent);
        String newIndent = indentBuffer.toString();
        boolean hasChildXml = false;

        // Raw XML values are written unescaped and followed by the current indent, so the closing
        // tag lines up after multi-line content.
        if (root.value != null && root.value.length() > 0) {
            if (!root.isRawXml)
                recordXmlSb.append(StringUtils.escapeXml(root.value));
            else recordXmlSb.append(root.value+indent);
        } else {
            
            StringBuilder xmlFragment = new StringBuilder();
            
            if (root instanceof RecordGroup) {
                RecordGroup rootGroup = (RecordGroup)root;

                for (int j = 0; j < rootGroup.elements.size(); j++) {
                    if (j == 0) recordXmlSb.append("\r\n"); 
                    recordXmlSb.append(buildElementXml(rootGroup.elements.elementAt(j), newIndent, namespaceHash, true, null, xmlFragment));
                    hasChildXml = true;
                }
            }
            
            // Elements inherited through baseType are rendered after the node's own, at the same
            // depth.
            if (root.baseType != null && root.baseType instanceof RecordGroup) {
                RecordGroup rootGroup = (RecordGroup)root.baseType;

                for (int j = 0; j < rootGroup.elements.size(); j++) {
                    if (j == 0) recordXmlSb.append("\r\n");
                    recordXmlSb.append(buildElementXml(rootGroup.elements.elementAt(j), newIndent, namespaceHash, true, null, xmlFragment));
                    hasChildXml = true;
                }
            }
            
            // The indent before the closing tag is added only when child lines were written, so a
            // childless element closes on the same line.
            if (defaultValIsAttribute && hasChildXml)
                recordXmlSb.append(indent);
        }

        if (defaultValIsAttribute)
            recordXmlSb.append("</").append(namespace).append(":").append(root.name).append(">\r\n");
        
        for (int k = 0; k < unpushedNamespaces.size(); k++)
            namespaceHash.remove(unpushedNamespaces.elementAt(k));
        
        return recordXmlSb.toString();
    }
  
   
    /**
     * Writes the base type chain's attributes first and then the node's own, each only when it has
     * a value; a prefix not yet in scope is declared just before its attribute and recorded so the
     * caller can remove it when the element closes.
     */
    private void appendAttributes(RecordDefinition root, Hashtable<String, String> namespaceHash, Vector<String> unpushedNamespaces, StringBuilder recordXmlSb) {
        
        if (root.baseType != null)
            appendAttributes(root.baseType, namespaceHash, unpushedNamespaces, recordXmlSb);
    
        if (root instanceof RecordGroup) {
            RecordGroup rootGroup = (RecordGroup)root;
            
            for (int m = 0; m < rootGroup.attributes.size(); m++) {
                
                RecordDefinition curField = rootGroup.attributes.elementAt(m);
                if (!StringUtils.isEmpty(curField.value)) {
                    
                    String attrNamespaceDecl = namespaceDeclaration(curField, namespaceHash);
                    if (attrNamespaceDecl.length() > 0) {
                        recordXmlSb.append(attrNamespaceDecl);
                        unpushedNamespaces.add(curField.prefix);
                    }
                    recordXmlSb.append(" " + curField.prefix + ":" + curField.name + "=\"" + StringUtils.escapeXml(curField.value) + "\"");
                }
            }
        }        
    }    

    /**
     * Registers the prefix in namespaceHash as a side effect when it is new and returns the xmlns
     * text; returns an empty string when the prefix is already present, even if it maps to another
     * URL.
     */
    private String namespaceDeclaration(RecordDefinition field, Hashtable<String, String> namespaceHash) {
        
        String namespaceUrl = field.namespace;
        String namespacePrefix = field.prefix;
        
        String namespaceDeclaration = "";
        if (!namespaceHash.containsKey(namespacePrefix)) {
            namespaceHash.put(namespacePrefix, namespaceUrl);
            namespaceDeclaration = " xmlns:" + namespacePrefix + "=\"" + namespaceUrl + "\"";
        }
        
        return namespaceDeclaration;
    }
    
    /**
     * Removes the #n markers that setFieldValue used to keep repeated siblings apart, across
     * attributes, elements and base types: "item#2" becomes "item". A name that starts with '#' is
     * left as it is.
     */
    protected void stripHashSuffix(RecordDefinition curField) {
        
        if (curField.name.indexOf('#') > 0) { 
            String fieldName = curField.name;
            curField.name = fieldName.substring(0, fieldName.indexOf('#'));       
        }
        
        if (curField instanceof RecordGroup) {
            
            RecordGroup curGroupField = (RecordGroup)curField;
            for (int j = 0; j < curGroupField.attributes.size(); j++)
                stripHashSuffix(curGroupField.attributes.elementAt(j));
            for (int j = 0; j < curGroupField.elements.size(); j++)
                stripHashSuffix(curGroupField.elements.elementAt(j));                
        }
        
        if (curField.baseType != null)
            stripHashSuffix(curField.baseType);
    }

    /**
     * Writes insert-style record XML straight from row values, without building an instance tree.
     * Column metadata is read once into parallel arrays indexed like measuredTypeArgList, where a
     * null recordFieldNames entry marks an argument the table lacks. Per record, standard fields
     * with plain names become direct elements, dotted or comma-named fields are grouped into
     * references, custom fields go into a platformInsert:customFieldList, and blanks feed the
     * nullFieldList. Batching works as in buildRecordsXml, except that the non-batch path sends
     * the last batch in one executeRequest.
     */
    protected void buildInsertRecords(ArgumentList<ResolveRequest> measuredTypeArgList, String recordType, String namespaceUrl, String tableName, String recTypeId, ConfigSource[] records, Operation executeSoapRequestOperation, Describable describable, boolean includeNullFields, Hashtable<Integer, Integer> internalIDRecordBindings, boolean isAccountingBook, boolean useBatches, int lastRetryCount) throws ScriptException
    {
        int batchSize = getBatchSize(isAccountingBook);
        ColumnCollection columns = ColumnAttrFormatter.getColumnCollection(this.connection, tableName);
        String recType = StringUtils.escapeXml(tableName);
        
        String[] recordFieldNames = new String[measuredTypeArgList.size()];
        FieldDefinition[] r_i = new FieldDefinition[measuredTypeArgList.size()];
        String[] crf_i_names = new String[measuredTypeArgList.size()];
        String[] crf_i_vals = new String[measuredTypeArgList.size()];
        String[] crf_i_xmlIds = new String[measuredTypeArgList.size()];
        String[] crf_i_types = new String[measuredTypeArgList.size()];
        boolean[] rec_i_isCustCol = new boolean[measuredTypeArgList.size()];
        boolean hasIndices = records.length > 0 && records[0].isIndexed();
        
        for (int j = 0; j < measuredTypeArgList.size(); j++) {
            
            if (columns.contains(measuredTypeArgList.get(j).getName())) {
                recordFieldNames[j] = measuredTypeArgList.get(j).getName().toLowerCase();
                
                // Indexed rows are keyed by the lower-cased argument name in their index map;
                // plain rows need the column key form instead.
                if (!hasIndices) // Don't transform if using indices
                    recordFieldNames[j] = StringUtils.toColumnKey(recordFieldNames[j]);
                r_i[j] = columns.getColumn(measuredTypeArgList.get(j).getName());
                crf_i_names[j] = r_i[j].getAttribute("other:scriptid");
                crf_i_vals[j] = r_i[j].getAttribute("other:internalcolumnname");
                crf_i_xmlIds[j] = r_i[j].getAttribute("other:internalid");
                crf_i_types[j] = r_i[j].getAttribute("other:internaltype");
                rec_i_isCustCol[j] = StringUtils.parseBoolean(r_i[j].getAttribute("other:iscustom"), false);
            } else {
                recordFieldNames[j] = null;
                r_i[j] = null;
            }
        }
        
        List<ResponseBatch> queuedResponseBatches = new ArrayList<ResponseBatch>();
        Vector batch = new Vector();
        StringBuilder r_iXmlSb = new StringBuilder();
        StringBuilder crf_iXmlSb = new StringBuilder();
        StringBuilder recordXmlSb = new StringBuilder();
        
        for (int i = 0; i < records.length; i++) {
            
            if (batch.size() == batchSize) {
                sendBatch(executeSoapRequestOperation, batch, includeNullFields, queuedResponseBatches);
                batch.clear();
            }
            
            r_iXmlSb.setLength(0);
            crf_iXmlSb.setLength(0);
            Hashtable custFieldMapAll = new Hashtable();
            Hashtable custFieldMap = new Hashtable();
            
            ConfigSource rs_i = records[i];
            valueBuffer.setLength(0);  
            
            String retrievedInternalId = "";
            // The row's own internalid, when present, becomes an escaped internalId attribute on
            // the record element.
            if (!StringUtils.isEmpty(rs_i.get("internalid"))) {
                valueBuffer.append("internalId=\"").append(StringUtils.escapeXml(rs_i.get("internalid"))).append("\"");
                retrievedInternalId = valueBuffer.toString();
                valueBuffer.setLength(0);
            }
               
            Vector blankFieldList = new Vector();
            
            for (int j = 0; j < recordFieldNames.length; j++) {

                if (recordFieldNames[j] != null) 
                {
                    FieldDefinition curField = r_i[j];
                    boolean colIsNil = rs_i.get( recordFieldNames[j] ) == null;
                    boolean cont = colIsNil || rs_i.get(recordFieldNames[j]) != null;
                    
                    if (cont) 
                    {

                        String crf_i_val = rs_i.get( recordFieldNames[j] );
                        int dataType = curField.getDataType();
                        String crf_i_name = crf_i_vals[j];
                        String scriptId = crf_i_names[j];                               
                        
                        // Values are formatted for their data type before the blank check, so a
                        // value that formats to empty is treated as blank.
                        String formatValue = formatValueByType(crf_i_val, dataType);
                        
                        // Blank values are reported by field name: a dotted internal name keeps
                        // the part before the period, or the scriptid when one is set, and is
                        // reported only when the part after the period is empty or internalid. For
                        // "entity.internalid" the name "entity" is reported; "entity.name" reports
                        // nothing.
                        if (colIsNil || StringUtils.isEmpty(formatValue)) 
                        {
                            // Blank values
                            String curFieldName = crf_i_name;
                            String suffix = "";                           
                            
                            if (crf_i_name.indexOf('.') > 0) {
                                suffix = crf_i_name.substring(crf_i_name.indexOf('.')+1);
                                curFieldName = crf_i_name.substring(0, crf_i_name.indexOf('.'));   
                            }
                            
                            if (!StringUtils.isEmpty(scriptId))
                                curFieldName = scriptId;
                            
                            if (StringUtils.isEmpty(suffix) || suffix.equalsIgnoreCase("internalid")) 
                                blankFieldList.add( curFieldName);
                        } 
                        else 
                        {
                            if (rec_i_isCustCol[j]) 
                            {
                                // The customFieldList wrapper opens with the first non-blank
                                // custom value; reference-type values are appended later by
                                // appendCustomFieldRefs, before the wrapper closes.
                                if (crf_iXmlSb.length() == 0)
                                    crf_iXmlSb.append("        <platformInsert:customFieldList>\r\n");
                                
                                String custFieldRef = "";
                                String fieldType = crf_i_types[j];
                                
                                if (fieldType.equals("_listRecord") || fieldType.equals("_document") || fieldType.equals("_image")) {
                                    custFieldRef = "SelectCustomFieldRef";
                                    
                                    if (crf_i_name.indexOf(',') == -1 && crf_i_name.indexOf('.') == -1)
                                        crf_i_name += ",name";
                                    
                                    if (!StringUtils.isEmpty(formatValue))
                                        addColumnValue(crf_i_name, custFieldMap, formatValue, crf_i_xmlIds[j], custFieldRef);
                                    
                                } else if (fieldType.equals("_multipleSelect")) {
                                    custFieldRef = "MultiSelectCustomFieldRef";
                                    
                                    if (crf_i_name.indexOf(',') == -1 && crf_i_name.indexOf('.') == -1)
                                        crf_i_name += ",name";                                         
                                    
                                    if (!StringUtils.isEmpty(formatValue))
                                        addColumnValue(crf_i_name, custFieldMap, formatValue, crf_i_xmlIds[j], custFieldRef);
                                } else {
                                    
                                    if (fieldType.equals("_datetime") || fieldType.equals("_date")  || fieldType.equals("_timeOfDay"))
                                        custFieldRef = "DateCustomFieldRef";
                                    else if (fieldType.equals("_currency") || fieldType.equals("_decimalNumber") || fieldType.equals("_percent"))
                                        custFieldRef = "DoubleCustomFieldRef";
                                    else if (fieldType.equals("_checkBox"))
                                        custFieldRef = "BooleanCustomFieldRef";
                                    else if (fieldType.equals("_integerNumber"))
                                        custFieldRef = "LongCustomFieldRef";
                                    else 
                                        custFieldRef = "StringCustomFieldRef";
                                    
                                    if ((custFieldRef.equals("StringCustomFieldRef") || !StringUtils.isEmpty(formatValue)))
                                        crf_iXmlSb.append(String.format("          <platformCore:customField platformCore:internalId=\"%1$s\" xsi:type=\"platformCore:%2$s\"><platformCore:value>%3$s</platformCore:value></platformCore:customField>\r\n", crf_i_xmlIds[j], custFieldRef, StringUtils.escapeXml(formatValue)));
                                }
                            
                            } else {
                                // A standard field whose internal name has no '_', '.' or ','
                                // becomes a direct element; any other, such as
                                // "entity.internalid", is collected by base name so several
                                // columns can fill one element's attributes and name.
                                if (crf_i_name.indexOf('_') == -1 && crf_i_name.indexOf('.') == -1 && crf_i_name.indexOf(',') == -1)
                                    r_iXmlSb.append("        <platformInsert:"+ crf_i_name+ ">" + StringUtils.escapeXml(formatValue) + "</platformInsert:" + crf_i_name + ">\r\n");
                                else 
                                    addColumnValue(crf_i_name, custFieldMapAll, formatValue, "", "");
                            }
                        }
                    }
                }
            }
            
            String nullFieldList = "";
            if (includeNullFields)
                nullFieldList = buildNullFieldList(blankFieldList);                   
            
            appendCustomFieldRefs(custFieldMap, crf_iXmlSb, "          ");
            
            if (crf_iXmlSb.length() > 0)
                crf_iXmlSb.append("        </platformInsert:customFieldList>\r\n");
            
            // Each grouped standard field becomes one element carrying the collected internalId,
            // externalId, typeId and name parts, named by the base name addColumnValue took from
            // the internal column name.
            for (Enumeration fields = custFieldMapAll.keys(); fields.hasMoreElements();) {
                
                CustomFieldRef curCustField = (CustomFieldRef)custFieldMapAll.get((String)fields.nextElement());
                
                valueBuffer.setLength(0);
                String internalId = internalIdAttr(curCustField.internalId);
                String external = externalIdAttr(curCustField.externalId);
                String typeId = typeIdAttr(curCustField.typeId);
                String name = nameElement(curCustField.name);
                
                r_iXmlSb.append("        <platformInsert:" + curCustField.elementName + " " + internalId + external + typeId + ">" + name + "</platformInsert:" + curCustField.elementName + ">\r\n");
            }
            
            recordXmlSb.setLength(0);
            // CustomRecord rows also get a recType element naming the table, with recTypeId as its
            // internal id, ahead of their fields.
            if (!recordType.equals("CustomRecord"))
                recordXmlSb.append("      <platformMsgs:record " + retrievedInternalId + " xsi:type=\"platformInsert:" + recordType + "\" xmlns:platformInsert=\"" + namespaceUrl + "\">\r\n" + r_iXmlSb.toString() + crf_iXmlSb.toString() + nullFieldList + "      </platformMsgs:record>\r\n");
            else recordXmlSb.append("      <platformMsgs:record " + retrievedInternalId + " xsi:type=\"platformInsert:" + recordType + "\" xmlns:platformInsert=\"" + namespaceUrl + "\">\r\n" + "        <platformInsert:recType internalId=\"" + recTypeId + "\"><platformCore:name>" + recType + "</platformCore:name></platformInsert:recType>\r\n" + r_iXmlSb.toString() + crf_iXmlSb.toString() + nullFieldList + "      </platformMsgs:record>\r\n");
            
            batch.add(recordXmlSb.toString());
        }
        
        // Without batches the whole last batch goes in a single executeRequest; getBatchSize keeps
        // it at no more than 200 records.
        if (batch.size() > 0) {
            if (!useBatches) {
                for (int j = 0; j < batch.size(); j++)
                    requestParams.add("record", (String)batch.elementAt(j));
                executeRequest(executeSoapRequestOperation, context, requestParams, describable);     
            } else 
                sendBatch(executeSoapRequestOperation, batch, includeNullFields, queuedResponseBatches);
            
            batch.clear();
        }
        
        // Called even when the last batch went through executeRequest; it returns at once when
        // nothing was queued.
        dispatchBatches(queuedResponseBatches, tableName, lastRetryCount, internalIDRecordBindings);
    }

    /**
     * Splits a qualified name into a base name and a part, at the period or at the comma:
     * "entity.internalid" gives base "entity" and part "internalid", "custbody9,name" gives
     * "custbody9" and "name". Names with two periods, two commas, or both a period and a comma
     * throw the column-information error. The reference for a base is created once, taking its
     * field id and type from the first column seen, and later columns fill other parts of it.
     */
    private void addColumnValue(String qualifiedColName, Hashtable<String, CustomFieldRef> custFieldMap, String formatValue, String internalColumnId, String custColRefType) throws ScriptException {
        
        if (qualifiedColName.indexOf('.') != -1 && qualifiedColName.indexOf('.') != qualifiedColName.lastIndexOf('.'))
            throw ErrorFactory.createException("Core", "Error when reading information about the columns.", new Object[0]);            
        
        if (qualifiedColName.indexOf(',') != -1 && qualifiedColName.indexOf(',') != qualifiedColName.lastIndexOf(','))
            throw ErrorFactory.createException("Core", "Error when reading information about the columns.", new Object[0]);
        
        if (qualifiedColName.indexOf(',') > -1 && qualifiedColName.indexOf('.') > -1)
            throw ErrorFactory.createException("Core", "Error when reading information about the columns.", new Object[0]);
                
        String group = qualifiedColName;
        String base2;
        
        if (qualifiedColName.indexOf('.') > -1) {
            base2 = qualifiedColName.substring(0, qualifiedColName.indexOf('.'));
            qualifiedColName = qualifiedColName.substring(qualifiedColName.indexOf('.')+1);
        } else {
            base2 = group.substring(0, group.lastIndexOf(','));
            qualifiedColName = qualifiedColName.substring(qualifiedColName.lastIndexOf(',')+1);
        }
        
        CustomFieldRef customFieldRef;
        if (custFieldMap.containsKey(base2)) {
            customFieldRef = custFieldMap.get(base2);
        } else {
              customFieldRef = new CustomFieldRef();               
              customFieldRef.elementName = base2;
              customFieldRef.fieldId = internalColumnId;
              customFieldRef.refType = custColRefType;
              custFieldMap.put(base2, customFieldRef);
        }
        
        // Recognised parts, case ignored, are name, type or typeid, externalid and internalid. For
        // a single reference the whole value goes into the matching part, and any other part
        // throws the column-information error.
        boolean nameValue = qualifiedColName.equalsIgnoreCase("name");
        boolean typeValue = qualifiedColName.equalsIgnoreCase("type") || qualifiedColName.equalsIgnoreCase("typeid");
        boolean externalValue = qualifiedColName.equalsIgnoreCase("externalid");
        boolean internalIdValue = qualifiedColName.equalsIgnoreCase("internalid");
        
        // A multi-select value is split on commas into one entry per selected item; the first
        // column to arrive sizes the entry list, and later columns fill the same positions up to
        // the shorter of the two lists. Only the first row of the split is used, a name part is
        // stored in each entry's elementName, and unrecognised parts are ignored.
        if (customFieldRef.refType.equals("MultiSelectCustomFieldRef")) {
            
            Vector fields = new DelimitedSplitter(formatValue, ",", "\r\n", false).split();               
            if (fields.size() > 0) {
                
                Vector values = (Vector)fields.elementAt(0);
                if (customFieldRef.values.size() == 0)
                    for (int m = 0; m < values.size(); m++)
                        customFieldRef.values.add(new CustomFieldRef());
                
                int smallerSize = customFieldRef.values.size() < values.size() ? customFieldRef.values.size() : values.size(); 
                for (int m = 0; m < smallerSize; m++) {
                    if (nameValue)
                        customFieldRef.values.elementAt(m).elementName = (String)values.elementAt(m);               
                    else if (typeValue)
                        customFieldRef.values.elementAt(m).typeId = (String)values.elementAt(m);
                    else if (externalValue)
                        customFieldRef.values.elementAt(m).externalId = (String)values.elementAt(m);
                    else if (internalIdValue)
                        customFieldRef.values.elementAt(m).internalId = (String)values.elementAt(m);
                }           
            }
        } else 
            if (nameValue)
                customFieldRef.name = formatValue;               
            else if (typeValue)
                customFieldRef.typeId = formatValue;
            else if (externalValue)
                customFieldRef.externalId = formatValue;
            else if (internalIdValue)
                customFieldRef.internalId = formatValue;   
            else
                throw ErrorFactory.createException("Core", "Error when reading information about the columns.", new Object[0]);
    }
    /**
     * Places value at the path fieldName in the instance tree curField while walking the metadata
     * tree rootGroup in step. Each segment is matched against the metadata group's elements, or
     * first against its attributes in attribute mode; when missing, the walk moves into the base
     * type, creating the instance's base type as a copy if needed, and retries the same segment.
     * Missing instance nodes are created as copies of their metadata under the segment name, so
     * later calls reuse existing nodes. A segment found nowhere throws the table-metadata error.
     */
    protected void setFieldValue(RecordDefinition curField, RecordDefinition rootGroup, String[] fieldName, String value, String fieldRule) throws ScriptException {
        
            RecordDefinition newField = new RecordDefinition();   
            boolean recordBoundAttr = false;

            // A path that starts with internalid or externalid begins in attribute mode; other
            // paths enter it only after a dotted segment.
            if (fieldName[0].toLowerCase().equals("internalid") || fieldName[0].toLowerCase().equals("externalid"))
                recordBoundAttr = true;            
            
            RecordDefinition baseGroup = curField;
            RecordDefinition baseField = rootGroup;
            
            for (int i = 0; i < fieldName.length; i++) {
                
                ensureDurationUnit(curField, rootGroup);
                    
                String curFieldName = fieldName[i];
                // The #n marker is ignored for metadata lookups but kept in instance names below,
                // so "item#1" and "item#2" match the same metadata yet become separate nodes.
                if (curFieldName.indexOf('#') > 0) 
                    curFieldName = curFieldName.substring(0, curFieldName.indexOf('#'));
                
                boolean newFieldFound = false;
                
                // Look the name up among the attributes first
                if (rootGroup instanceof RecordGroup && recordBoundAttr) {
                    
                    RecordGroup curGroup = (RecordGroup)rootGroup;

                    for (int m = 0; m < curGroup.attributes.size(); m++) {
                        RecordDefinition pNewField = curGroup.attributes.elementAt(m);

                        if (pNewField.name.equals(curFieldName)) {
                            rootGroup = pNewField;
                            newFieldFound = true;
                            break;
                        }
                    }
                    
                    if (!newFieldFound && curGroup.baseType != null && curGroup.baseType instanceof RecordGroup) {
                        rootGroup = curGroup.baseType;
                        if (curField.baseType != null)
                            curField = curField.baseType;
                        else {
                            curField.baseType = new RecordGroup();
                            curGroup.baseType.copyTo(curField.baseType);
                            curField = curField.baseType;
                        }
                        
                        // Stepping i back and continuing retries the same segment one level
                        // further down the base chain, for both trees together.
                        --i;
                        continue;
                    }
                }       

                // When the attribute lookup fails, both trees go back to the roots the call
                // started from and the segment is then looked for as an element there.
                if (!newFieldFound && recordBoundAttr) {
                    
                    recordBoundAttr = false;
                    curField = baseGroup;
                    rootGroup = baseField;             
                }  
                
                if (rootGroup instanceof RecordGroup && !newFieldFound) {        

                    // A dotted segment such as "entity.internalid" is matched by its part before
                    // the period.
                    if (curFieldName.indexOf('.') > 0)
                        curFieldName = curFieldName.substring(0, curFieldName.indexOf('.'));
                    
                    RecordGroup curGroup = (RecordGroup)rootGroup;
                    for (int m = 0; m < curGroup.elements.size(); m++) {
                        RecordDefinition pNewField = curGroup.elements.elementAt(m);

                        if (pNewField.name.equals(curFieldName)) {
                            rootGroup = pNewField;
                            newFieldFound = true;
                            break;
                        } 
                    }
                    
                    if (!newFieldFound) {
                        
                        if (curGroup.baseType != null && curGroup.baseType instanceof RecordGroup) {
                            rootGroup = curGroup.baseType;
                            if (curField.baseType != null)
                                curField = curField.baseType;
                            else {
                                curField.baseType = new RecordGroup();
                                curGroup.baseType.copyTo(curField.baseType);
                                curField = curField.baseType;
                            }
                            
                            --i;
                            continue;
                        } else 
                            throw ErrorFactory.createException("500", "Error when reading the table metadata.", new Object[0]);
                    }
                }
            
                RecordGroup curGroupField = null;
                if (curField instanceof RecordGroup)
                    curGroupField = (RecordGroup)curField;
                else if (curField.baseType != null && curField.baseType instanceof RecordGroup)
                    curGroupField = (RecordGroup)curField.baseType;

                if (curGroupField != null) {
                   
                    // Add the field if it hasn't been added yet
                    newField = new RecordDefinition();   
                    // The instance name drops the dotted attribute part but keeps the #n marker:
                    // "entity.internalid#1" gives "entity#1".
                    String curFullFieldName = fieldName[i];
                    if (curFullFieldName.indexOf('.') > 0) {
                        
                        curFullFieldName = curFullFieldName.substring(0, curFullFieldName.indexOf('.'));    
                        if (fieldName[i].indexOf('#') > 0)
                            curFullFieldName += fieldName[i].substring(fieldName[i].indexOf('#'));
                    }
                    
                    for (int k = 0; k < curGroupField.elements.size(); k++) {
                        
                        if (curFullFieldName.equals(curGroupField.elements.elementAt(k).name)) {
                            newField = curGroupField.elements.elementAt(k);
                            break;
                        }
                    }
             
                    // An empty name means no instance node of that name exists yet; the new node
                    // takes the metadata node's class and contents and goes into attributes or
                    // elements according to the current mode.
                    if (StringUtils.isEmpty(newField.name)) {
                         
                        if (rootGroup instanceof RecordGroup)
                            newField = new RecordGroup();
                        else if (rootGroup instanceof RecordChoice)
                            newField = new RecordChoice();
                        else newField = new RecordDefinition();
                        
                        rootGroup.copyTo(newField);
                        
                        if (fieldName[i].indexOf('.') == -1)
                            newField.name = fieldName[i];
                        else
                            newField.name = curFullFieldName;
                        
                        if (recordBoundAttr)
                            curGroupField.attributes.add(newField);
                        else 
                            curGroupField.elements.add(newField);
                    }   
                }
                
                // A simple node typed by a group continues the walk inside its base type, on both
                // trees.
                if (!(newField instanceof RecordGroup) && newField.baseType != null && newField.baseType instanceof RecordGroup) {
                    rootGroup = rootGroup.baseType;
                    curField = newField.baseType;
                }
                else curField = newField;
                
                // The part after the period is an attribute of this field
                if (fieldName[i].indexOf('.') > 0) {                 
                    // Rewriting fieldName[i] to the part after the period and stepping back
                    // reprocesses it as an attribute of the node just found; the caller's array is
                    // changed in place.
                    recordBoundAttr = true;
                    fieldName[i] = fieldName[i].substring(fieldName[i].indexOf('.')+1);
                    --i;
                }
            }
            
            // Only the final node receives the value, converted by the last instance node's type
            // name; the aggregate rule marks it as raw XML so buildElementXml writes it unescaped.
            String realVal = convertTimezone(value, curField.typeName);
            if (!StringUtils.isEmpty(fieldRule) && fieldRule.equals("aggregate"))
                newField.isRawXml = true;
            
            newField.value = realVal;   
    }

    /**
     * When the current instance node is named Duration and has no elements yet, copies each
     * metadata element that references DurationUnit into it with the value "hour", so a duration
     * written through a path still carries a unit. It is called at every path step, but the
     * empty-elements check makes it add the unit only once.
     */
    private void ensureDurationUnit(RecordDefinition base, RecordDefinition rootGroup) {
        
        if ("Duration".equals(base.name)) {
            
            RecordGroup record = (RecordGroup)base;
            if(record.elements.size()==0) {
                for (RecordDefinition field : ((RecordGroup)rootGroup).elements)
                    if ("DurationUnit".equals(field.referenceName)) {
                        RecordGroup valueChild = new RecordGroup();
                        field.copyTo(valueChild);                        
                        valueChild.value = "hour"; // default duration unit
                        ((RecordGroup)base).elements.add(valueChild);
                    }
            }
        }
    }
    
    /**
     * Walks a comma path through the metadata and reports whether its last segment can occur more
     * than once, meaning maxOccurs is set and not "1"; the flag resets per segment, so earlier
     * segments do not affect the result. A dotted segment resolves its group and then the
     * attribute after the period. Reaching a non-group before the final segment, or ending on a
     * non-group of another name, throws the path error; names that match nothing leave the walk
     * where it was.
     */
    protected static boolean pathExists( String path, RecordDefinition rootGroup ) throws ScriptException {
        
        String[] customFieldsNames = path.split(",");
        
        boolean hasAttr = false;
        
        for (int i = 0; i < customFieldsNames.length; i++) { 
            hasAttr = false;
            String key = customFieldsNames[i];
            boolean recordBoundAttr = false;
            
            if (customFieldsNames[i].indexOf('.') > 0)
                recordBoundAttr = true;
            
            if (rootGroup instanceof RecordGroup) {
               
                RecordGroup curGroup = (RecordGroup)rootGroup;
                if (!recordBoundAttr) {
                    
                    for (int j = 0; j < curGroup.elements.size(); j++) {
                        RecordDefinition curField = curGroup.elements.elementAt(j);
                        if (curField.name.equals(key)) {
                            if (!StringUtils.isEmpty(curField.maxOccurs) && !curField.maxOccurs.equals("1"))
                                hasAttr = true;
                            if (curField instanceof RecordGroup)
                                rootGroup = curField;
                            else if (curField.baseType != null && curField.baseType instanceof RecordGroup)
                                rootGroup = curField.baseType;
                            else rootGroup = curField;
                            break;
                        }
                    }
                } else {
                     
                    String key2 = key.substring(0, key.indexOf('.'));            
                    // The group part is looked up only when the walk is not already at a node of
                    // that name.
                    if (!rootGroup.name.equals(key2)) {
                        
                        for (int j = 0; j < curGroup.elements.size(); j++) {
                            RecordDefinition curField = curGroup.elements.elementAt(j);
                            if (curField.name.equals(key2)) {
    
                                rootGroup = curField;
                                
                                if (rootGroup instanceof RecordGroup)
                                    curGroup = (RecordGroup)rootGroup;
                                else if (rootGroup.baseType != null && rootGroup.baseType instanceof RecordGroup)
                                    curGroup = (RecordGroup)rootGroup.baseType;
                                
                                if (!StringUtils.isEmpty(curField.maxOccurs) && !curField.maxOccurs.equals("1"))
                                    hasAttr = true;
                            } 
                        }
                    } 
                    
                    key = customFieldsNames[i].substring(customFieldsNames[i].indexOf('.')+1, customFieldsNames[i].length());
                    
                    for (int z = 0; z < curGroup.attributes.size(); z++) {
                        
                        RecordDefinition curField = curGroup.attributes.elementAt(z);
                        if (curField.name.equals(key)) {
                            rootGroup = curField;
                            break;
                        }
                    }
                }
            } else {
                if (!rootGroup.name.equals(key) || i != customFieldsNames.length - 1)
                    throw ErrorFactory.createException("Core", "A valid path could not be determined given the table model.", new Object[0]);
            }
        }
        
        return hasAttr;
    } 
    
    /**
     * Reports whether a column needs repeated handling: true at once for custom columns bound to a
     * named custom field list, otherwise true as soon as any element on its internal path can
     * repeat, which also ends the walk. Unlike pathExists, a dotted segment's attribute is matched
     * in the current group without stepping into the named group first. A column without an
     * internal column name gives false.
     */
    protected boolean isFieldResolvable( FieldDefinition curColumn, RecordDefinition rootGroup ) throws ScriptException {
        
        boolean hasAttr = false;
        
        if (StringUtils.parseBoolean(curColumn.getAttribute("other:iscustom"), false)) {
            if (!StringUtils.isEmpty(curColumn.getAttribute("other:customfieldlistname")))
                hasAttr = true;
        }
        
        String internalId = curColumn.getAttribute("other:internalcolumnname");
        String[] curValues = null;
        if (internalId != null)
            curValues = internalId.split(",");
        
        for (int i = 0; curValues != null && i < curValues.length && !hasAttr; i++) { 
            String key = curValues[i];
            boolean recordBoundAttr = false;
            
            if (curValues[i].indexOf('.') > 0)
                recordBoundAttr = true;
            
            if (rootGroup instanceof RecordGroup) {
               
                RecordGroup curGroup = (RecordGroup)rootGroup;
                if (!recordBoundAttr) {
                    
                    for (int j = 0; j < curGroup.elements.size() && !hasAttr; j++) {
                        RecordDefinition curField = curGroup.elements.elementAt(j);
                        if (curField.name.equals(key)) {
                            if (!StringUtils.isEmpty(curField.maxOccurs) && !curField.maxOccurs.equals("1"))
                                hasAttr = true;
                            else if (curField instanceof RecordGroup)
                                rootGroup = curField;
                            else if (curField.baseType != null && curField.baseType instanceof RecordGroup)
                                rootGroup = curField.baseType;
                            else rootGroup = curField;
                            break;
                        }
                    }
                } else {
                     
                    key = curValues[i].substring(curValues[i].indexOf('.')+1, curValues[i].length());
                    for (int z = 0; z < curGroup.attributes.size(); z++) {
                        
                        RecordDefinition curField = curGroup.attributes.elementAt(z);
                        if (curField.name.equals(key)) {
                            rootGroup = curField;
                            break;
                        }
                    }
                }
            } else {
                if (!rootGroup.name.equals(key) || i != curValues.length - 1)
                    throw ErrorFactory.createException("Core", "A valid path could not be determined given the table model.", new Object[0]);
            }
        }
        
        return hasAttr;
    }    
    
    // Copies the records and builds the XML for their aggregate column values
    protected Vector<ConfigSource> buildAggregateRecords(Hashtable<String, String> missingAggregateColumns, ConfigSource[] rs, RecordDefinition rootGroup, String columnName) throws ScriptException {
    
        Vector<ConfigSource> recordList = new Vector<ConfigSource>(rs.length);
        Hashtable namespaceHash = new Hashtable();
        namespaceHash.put("platformMsgs", String.format("urn:messages_%1$s.platform.webservices.netsuite.com", getVersionFromConfig(this.connection)));
        namespaceHash.put("platformCore", String.format("urn:core_%1$s.platform.webservices.netsuite.com", getVersionFromConfig(this.connection)));
        namespaceHash.put("platformCommon", String.format("urn:common_%1$s.platform.webservices.netsuite.com", getVersionFromConfig(this.connection)));
                
        boolean hasIndex = false;
        Integer[] customFieldsIndCustomFieldsIndexes = null;
        String[] aggColumnNames;
        
        Enumeration e = missingAggregateColumns.keys();       
        // For indexed records only aggregate columns present in the index map are kept, each with
        // its value position, and both arrays are then shrunk to the number kept.
        if (rs.length > 0 && rs[0].isIndexed()) {
            HashMap indices = rs[0].getIndexMap();
            hasIndex = true;
            
            customFieldsIndCustomFieldsIndexes = new Integer[missingAggregateColumns.size()];
            aggColumnNames = new String[missingAggregateColumns.size()];
            int index = 0;
            
            while (e.hasMoreElements()) {
                String key = (String)e.nextElement();
                if (indices.containsKey(key.toLowerCase())) {
                    aggColumnNames[index] = key;
                    customFieldsIndCustomFieldsIndexes[index++] = (Integer)indices.get(key.toLowerCase());
                }
            }
            
            if (aggColumnNames.length > index) {
                Integer[] integers = new Integer[index];
                String[] strings = new String[index];
                int m = 0;
                for (int j=0; j < index; j++) {
                    if (aggColumnNames[j] != null) {
                        strings[m] = aggColumnNames[j];
                        integers[m] = customFieldsIndCustomFieldsIndexes[j];
                        ++m;
                    }
                }
                
                customFieldsIndCustomFieldsIndexes = integers;
                aggColumnNames = strings;
            }
        } else {
           
            // Plain records keep every aggregate column name, in Hashtable key order.
            int m = 0;
            aggColumnNames = new String[missingAggregateColumns.size()];
            while (e.hasMoreElements())
                aggColumnNames[m++] = (String)e.nextElement();
        }

        for (int i = 0; i < rs.length; i++) {
            
            ConfigSource query = this.context.createParams();
            if (hasIndex) {

                query.setIndexed(true);
                query.setIndexMap(rs[0].getIndexMap());
                query.setValues(rs[i].getValues());
            } else {
                for (String name : rs[i].getNames())
                   for (int m = 0; m < rs[i].count(name); m++)
                       query.setValue(name, rs[i].getValue(name, m), m);   
            }
            recordList.add(query);
        }
        
        StringBuilder dataTableNameSb = new StringBuilder();
        StringBuilder xmlFrag = new StringBuilder();
        StringBuilder xpathSb = new StringBuilder();
        StringBuilder topTagXmlFrag = new StringBuilder();
        
        String postfix = getAggregatePostfix();        
        for (int i = 0; i < recordList.size(); i++) {
            
            ConfigSource query = recordList.get(i);
            Vector values = null;
            
            if (hasIndex)
                values = query.getValues();
            
            for (int r = 0; r < aggColumnNames.length; r++) {
                
                String aggregateColumnName = aggColumnNames[r];
                boolean nullFieldXmlNodeSucc = true;
                int curColCount = 0;
                boolean hasRows = false;
                
                // curColCount is the number of values to inspect: a Vector's size, 1 for a
                // non-empty String, 0 for anything else in indexed mode, or the key's count in
                // plain mode.
                if (values != null) {
                    Object value = values.get(customFieldsIndCustomFieldsIndexes[r]);
                    if (value instanceof Vector)
                        curColCount = ((Vector)value).size();
                    else if (value instanceof String && !StringUtils.isEmpty((String)value))
                        curColCount = 1;
                } else curColCount = query.count(aggregateColumnName);
                        
                for (int colIndex = 0; colIndex < curColCount; colIndex++) {
                    
                    try {
                        
                        String value  = getFieldValue(query, aggregateColumnName, colIndex);
                        
                        if (!StringUtils.isEmpty(value)) {                            
                            
                            hasRows = true;                      
                            // A value shorter than 400 characters that is not markup and ends in
                            // "#temp" names a temp table whose rows are loaded into the record
                            // instead.
                            if (!value.startsWith("<") && value.length() < 400 && value.toLowerCase().endsWith("#temp"))
                                expandTempTable(value, query, rootGroup, namespaceHash, aggregateColumnName);
                            else {
                                // Columns whose names start with columnName are rendered back to
                                // push XML: the mapped internal name is split on '_' to walk down
                                // the metadata, so "itemList_item" walks to itemList and then to
                                // item, and the XML is rebuilt under that field with value text
                                // escaped.
                                if (!StringUtils.isEmpty(columnName) && aggregateColumnName.toLowerCase().startsWith(columnName.toLowerCase())) { 
                                    
                                    XmlAttributes xmlQuery = new XmlAttributes();
                                    xmlQuery.setOptions("ResolveXPathOnSet=false");
                                    xmlQuery.setInput(value);
                                    xmlQuery.setXPath("/[1]");

                                    String value2 = missingAggregateColumns.get(aggregateColumnName);
                                    RecordDefinition internalIdField = rootGroup;
                                    while (value2.indexOf('_') > -1) {
                                        String subTableName = value2.substring(0, value2.indexOf('_'));
                                        internalIdField = findChildField(internalIdField, subTableName);
                                        value2 = value2.substring(value2.indexOf('_')+1);
                                    }
                                    
                                    internalIdField = findChildField(internalIdField, value2);
                                    if (internalIdField != null) {
                                        
                                        String customFieldListXml = buildXmlFromPath(internalIdField, "            ", xmlQuery, false, namespaceHash, true);
                                        query.setValue(aggregateColumnName, customFieldListXml, colIndex);
                                        nullFieldXmlNodeSucc = false;
                                    }
                                       
                                } else {
                                    
                                    XmlAttributes xmlAttrs = new XmlAttributes();
                                    xmlAttrs.setOptions("ResolveXPathOnSet=false");
                                    
                                    if (value.startsWith("<Row>")) {
                                        topTagXmlFrag.setLength(0);
                                        topTagXmlFrag.append("<Top>").append(value).append("</Top>");
                                    }
                                    
                                    xmlAttrs.setInput(value);
                                    xmlAttrs.setXPath("/[1]");
                                    
                                    // The root node's name after its first underscore names the
                                    // field: "salesOrder_itemList" gives "itemList".
                                    String columnName2 = "";
                                    if (xmlAttrs.getNodeName().indexOf('_') > -1) 
                                        columnName2 = xmlAttrs.getNodeName().substring(xmlAttrs.getNodeName().indexOf('_')+1);
                                    else columnName2 = xmlAttrs.getNodeName();
                                    RecordDefinition field = findChildField(rootGroup, columnName2);
                                                                        
                                    // Row-shaped XML is flattened: for row k, each leaf child
                                    // becomes a value at index k named columnName2, plus '_' and
                                    // the part after the first underscore when the child name has
                                    // one, so "item_quantity" under "itemList" gives
                                    // "itemList_quantity". Each non-leaf child is rendered as XML
                                    // under columnName2_child plus the postfix. A field with
                                    // exactly one element, directly or through its base type, is
                                    // replaced by that element first.
                                    if (xmlAttrs.getChildCount() > 0 && field != null && StringUtils.equalsIgnoreCase("row", xmlAttrs.getChildName(0))) {
 
                                        if (field instanceof RecordGroup && ((RecordGroup)field).elements.size() == 1)
                                            field = ((RecordGroup)field).elements.elementAt(0);
                                        else if (field.baseType != null && field.baseType instanceof RecordGroup && ((RecordGroup)field.baseType).elements.size() == 1)
                                            field = ((RecordGroup)field.baseType).elements.elementAt(0);                                  
                                        
                                        for (int k=0; k < xmlAttrs.getChildCount(); k++) {
                                            
                                            xpathSb.setLength(0);
                                            xpathSb.append("/[1]").append("/["+(k+1)+"]"); // Row-based path
                                            
                                            xmlAttrs.setXPath(xpathSb.toString());
                                            
                                            for (int j=0; j < xmlAttrs.getChildCount(); j++) {
                                                
                                                String fieldName = xmlAttrs.getChildName(j);
                                                
                                                dataTableNameSb.append(columnName2);
                                                
                                                xpathSb.setLength(0);
                                                xpathSb.append("/[1]").append("/["+(k+1)+"]").append("/"+fieldName);
                                                
                                                xmlAttrs.setXPath(xpathSb.toString());
                                                
                                                if (xmlAttrs.getChildCount() == 0) {
                                                    
                                                    dataTableNameSb.setLength(0);
                                                    dataTableNameSb.append(columnName2);
                                                    
                                                    if (fieldName.indexOf('_') > 0)
                                                        dataTableNameSb.append("_").append(fieldName.substring(fieldName.indexOf('_')+1));

                                                    String fieldValue = xmlAttrs.getText();

                                                    String fieldName2 = dataTableNameSb.toString();
                                                    query.setValue(fieldName2, StringUtils.unescapeXml(fieldValue), k);
                                                    
                                                    // A flattened name equal to the aggregate column
                                                    // itself means the column now holds converted data,
                                                    // so it is not cleared at the end.
                                                    if (aggregateColumnName.length() == dataTableNameSb.length() && StringUtils.equalsIgnoreCase(aggregateColumnName, fieldName2))
                                                        nullFieldXmlNodeSucc = false; 
                                                } else {

                                                    // The postfix is stripped for the metadata lookup
                                                    // and added back for the stored name: a child
                                                    // "addressAggregate" with postfix "Aggregate" looks
                                                    // up "address" and is stored as
                                                    // "itemList_addressAggregate" when columnName2 is
                                                    // "itemList".
                                                    if (!StringUtils.isEmpty(postfix) && fieldName.endsWith(postfix))
                                                        fieldName = fieldName.substring(0, fieldName.length() - postfix.length());
                                                    String customFieldListXml = buildXmlFromPath(findChildField(field, fieldName), "            ", xmlAttrs, false, namespaceHash, false);
                                                                                                      
                                                    xmlFrag.setLength(0);
                                                    xmlFrag.append(columnName2).append("_").append(fieldName).append(postfix);
                                                    
                                                    String fieldName2 = xmlFrag.toString();
                                                    query.setValue(fieldName2, customFieldListXml, k);
                                                    
                                                    if (fieldName2.length() == aggregateColumnName.length() && StringUtils.equalsIgnoreCase(aggregateColumnName, fieldName2))
                                                        nullFieldXmlNodeSucc = false;
                                                }

                                                // The XPath goes back to the row after each child
                                                // and back to the root after each row, because
                                                // getChildCount, getChildName and getText read from
                                                // the current position.
                                                xpathSb.setLength(0);
                                                xpathSb.append("/[1]").append("/["+(k+1)+"]"); // Row-based path
                                                xmlAttrs.setXPath(xpathSb.toString());
                                            } 
                                            xmlAttrs.setXPath("/[1]");                                                            
                                        }                                             
                                    } else if (aggregateColumnName.equals("customfieldlistaggregate")) {
                                        
                                        RecordDefinition customFieldList = findChildField(rootGroup, "CustomFieldList");
                                        if (customFieldList != null) {
                                         
                                            String customFieldListXml = buildXmlFromPath(customFieldList, "            ", xmlAttrs, false, namespaceHash, false);
                                            query.setValue(aggregateColumnName, customFieldListXml, 0);
                                            nullFieldXmlNodeSucc = false;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Every exception raised while handling this value, metadata errors from
                        // the helpers included, is reported as the same invalid-XML error.
                        throw ErrorFactory.createException("Core", "The aggregate is not valid XML.", new Object[0]);
                    }                    
                }
                
                // Clear values that could not be turned into XML
                if (nullFieldXmlNodeSucc && hasRows) {
                    // Indexed records null the value slot and plain ones drop the key, so
                    // unconverted aggregate text does not stay on the record; columns that had no
                    // non-empty value are left alone.
                    if (values != null)
                        values.setElementAt(null, customFieldsIndCustomFieldsIndexes[r]);
                    else query.remove(aggregateColumnName);                        
                }
            }
            
            // Stores the first internalid value back under that key through set.
            if (query.count("internalid") > 0)
                query.set("internalid", query.getValue("internalid", 0));
        }

        return recordList;
    }

    /**
     * Loads the temp table named by the value without its "#temp" suffix and writes its rows into
     * query at row index 0, 1 and so on, one value per described column under the lower-cased
     * column name. Columns ending in the aggregate postfix hold XML and are rendered through
     * buildXmlFromPath under the metadata field named without the postfix. Query and describe
     * failures are wrapped in SearchException.
     */
    private void expandTempTable(String value, ConfigSource query, RecordDefinition rootGroup, Hashtable namespaceHash, String aggregateColumnName) throws ScriptException {
        
        DataService service = connection.getDataService();
        RecordCursor resultSet = null;
        FieldDefinition[] columnMetadata = null;
        
        try 
        {
            if (value.toLowerCase().endsWith("#temp"))
                value = value.substring(0, value.lastIndexOf("#"));
            
            TempTableName tableName = new TempTableName(value);
            resultSet = service.query(tableName);
            columnMetadata = service.describeTable("", "", value);

        } catch (Exception e) {
            throw new SearchException(e);
        }
        
        String primaryTableName = "";
        // With postfix "Aggregate", an aggregate column "itemlistaggregate" gives the prefix
        // "itemlist_", used below to store a CustomFieldListAggregate column under that
        // sub-table's name.
        if (aggregateColumnName.toLowerCase().indexOf(getAggregatePostfix().toLowerCase()) > -1)
            primaryTableName = aggregateColumnName.substring(0, aggregateColumnName.length() - getAggregatePostfix().length()) + "_";
        
        int row = 0;

        while (resultSet.next()) {

            for (FieldDefinition field : columnMetadata) {
                
                // Each value is read from the cursor by the lower-cased column name.
                String curValue = resultSet.getString(resultSet.findColumn(field.getName().toLowerCase()));
                
                if (!StringUtils.isEmpty(getAggregatePostfix()) && field.getName().toLowerCase().endsWith(getAggregatePostfix().toLowerCase())) {           
                    
                    XmlAttributes xmlQuery = new XmlAttributes();
                    xmlQuery.setOptions("ResolveXPathOnSet=false");
                    xmlQuery.setInput(curValue);
                    xmlQuery.setXPath("/[1]");

                    String customFieldListXml = buildXmlFromPath(findChildField(rootGroup, field.getName().substring(0, field.getName().length() - getAggregatePostfix().length())), "            ", xmlQuery, false, namespaceHash, false); 
                    
                    if (StringUtils.equalsIgnoreCase(field.getName(), "CustomFieldList" + getAggregatePostfix()) && aggregateColumnName.toLowerCase().indexOf(getAggregatePostfix().toLowerCase()) > 0)
                        query.setValue(primaryTableName + field.getName().toLowerCase(), customFieldListXml, row);
                    else query.setValue(field.getName().toLowerCase(), customFieldListXml, row);
                } else
                    query.setValue(field.getName().toLowerCase(), curValue, row);             
            }
            ++row;
        }
    }

    /**
     * Renders parsed aggregate XML at the current XPath of xmlQuery as NetSuite XML, naming and
     * typing elements from the metadata field. With pushRoot the field's own element is written,
     * typed by the input's type attribute or else by its metadata type, with matching input
     * attributes; without it only the content is produced. Group fields recurse into each input
     * child that matches a metadata child, children named value become platformCore:value
     * elements, and simple fields get their text converted by type.
     */
    protected String buildXmlFromPath(RecordDefinition field, String baseIndent, XmlAttributes xmlQuery, boolean pushRoot, Hashtable namespaceHash, boolean addTags) throws ScriptException {
                
        StringBuffer xml = new StringBuffer();        
        Vector newNamespaces = new Vector();
        
        boolean hasChildXml = false;
        
        if (pushRoot) {
           
            typeAttrBuffer.setLength(0);            
            for (int h=0; h < xmlQuery.getAttributeCount(); h++)
                if (xmlQuery.getAttributeName(h).toLowerCase().equals("type"))
                    typeAttrBuffer.append( " xsi:type=\"" + xmlQuery.getAttributeValue(h) + "\"");
            
            if (typeAttrBuffer.length() == 0 && !StringUtils.isEmpty(field.typeName) && !StringUtils.isEmpty(field.typePrefix) && !field.typePrefix.equals("xsd"))
                typeAttrBuffer.append( " xsi:type=\"" + field.typePrefix + ":" + field.typeName + "\"");                
            
            String namespaceDecl = namespaceDeclaration(field, namespaceHash);
            if (namespaceDecl.length() > 0)
                newNamespaces.add(field.prefix);            
            
            xml.append(baseIndent + "<" + field.prefix + ":" + field.name + typeAttrBuffer.toString());
            appendPathAttributes(field, xmlQuery, xml, namespaceHash, newNamespaces);
        }
        
        if (field instanceof RecordGroup) {
           
            if (pushRoot)
                xml.append(">\r\n");
            
            for (int m=0; m < xmlQuery.getChildCount(); m++) {     
                
                hasChildXml = true;
                RecordDefinition curField = findChildField(field, xmlQuery.getChildName(m));
                
                // The XPath is saved and restored around each child, so this loop keeps reading
                // this node's children after the recursive call has moved the cursor.
                String save = xmlQuery.getXPath();
                
                if (curField != null) {
                    pathBuffer.setLength(0);
                    pathBuffer.append(xmlQuery.getXPath()).append("/["+(m+1)+"]");                
                    xmlQuery.setXPath(pathBuffer.toString());              

                    indentBuffer.setLength(0);
                    indentBuffer.append("  ").append(baseIndent);
                    xml.append(buildXmlFromPath(curField, indentBuffer.toString(), xmlQuery, true, namespaceHash, addTags) + "\r\n"); 
                    xmlQuery.setXPath(save);
                } else if (xmlQuery.getChildName(m).toLowerCase().equals("value")) {  
                    pathBuffer.setLength(0);
                    pathBuffer.append(xmlQuery.getXPath()).append("/["+(m+1)+"]");                
                    xmlQuery.setXPath(pathBuffer.toString());              
                    
                    typeAttrBuffer.setLength(0);
                    for (int k=0; k < xmlQuery.getAttributeCount(); k++) {

                        String attrName = xmlQuery.getAttributeName(k).toLowerCase();
                        if (attrName.equals("type"))
                            typeAttrBuffer.append( " xsi:type=\"" + xmlQuery.getAttributeValue(k) + "\"");
                        else if (attrName.equals("internalid"))
                            typeAttrBuffer.append( " platformCore:internalId=\"" + xmlQuery.getAttributeValue(k) + "\"");
                        else if (attrName.equals("typeid"))
                            typeAttrBuffer.append( " platformCore:typeId=\"" + xmlQuery.getAttributeValue(k) + "\"");
                        else if (attrName.equals("scriptid"))
                            typeAttrBuffer.append( " platformCore:scriptId=\"" + xmlQuery.getAttributeValue(k) + "\"");
                        else if (attrName.equals("externalid"))
                            typeAttrBuffer.append( " platformCore:externalId=\"" + xmlQuery.getAttributeValue(k) + "\"");
                    }
                    
                    // addTags decides whether value text is escaped; buildAggregateRecords passes
                    // true only on the columnName-prefixed path.
                    String fieldValue = addTags ? StringUtils.escapeXml(xmlQuery.getText()) : xmlQuery.getText();
                    xml.append(baseIndent + "  <platformCore:value" + typeAttrBuffer.toString() + ">" + fieldValue + "</platformCore:value>\r\n");
                    xmlQuery.setXPath(save);                   
                }
            }           
        } else if (pushRoot)
            xml.append(">").append(convertTimezone(xmlQuery.getText(), field.typeName));

        // Base-type content is rendered without its own tags at the same indent, so inherited
        // children appear inside this element.
        if (field.baseType != null) {
            
            String childXml = buildXmlFromPath(field.baseType, baseIndent, xmlQuery, false, namespaceHash, addTags);
            if (childXml.length() > 0) {
                xml.append("\r\n" + childXml);
                hasChildXml = true;
            }
        }
        
        if (pushRoot) {
            
            if (hasChildXml)
                xml.append(baseIndent);
            
            xml.append("</" + field.prefix + ":" + field.name+ ">");            
        }
        
        for (int k=0; k < newNamespaces.size(); k++)
            namespaceHash.remove(newNamespaces.elementAt(k));

        return xml.toString();
    }
    /**
     * Copies each input attribute whose name matches a metadata attribute or element of the field
     * (findChildField checks both, case ignored) as a prefixed attribute, then repeats the check
     * down the base chain. A new prefix is declared right after its attribute and recorded for
     * removal; attribute values are written as read, without escaping.
     */
    private void appendPathAttributes(RecordDefinition field, XmlAttributes xmlQuery, StringBuffer xml, Hashtable namespaceHash, Vector newNamespaces) {
        
        if (field instanceof RecordGroup) {
            
            for (int z=0; z < xmlQuery.getAttributeCount(); z++) {
                
                RecordDefinition curField = findChildField(field, xmlQuery.getAttributeName(z));
                if (curField != null) {
                    xml.append(" " + curField.prefix  + ":" + curField.name + "=\"" + xmlQuery.getAttributeValue(z) + "\"");
                    String namespaceDecl = namespaceDeclaration(curField, namespaceHash);
                    if (namespaceDecl.length() > 0) {
                        xml.append(namespaceDecl);
                        newNamespaces.add(curField.prefix);
                    }
                }
            }
        }
        
        if (field.baseType != null) 
            appendPathAttributes(field.baseType, xmlQuery, xml, namespaceHash, newNamespaces);
    }  
    
    /**
     * Adds the column metadata of aggregate sub-tables whose data appears in the search results,
     * unless AggregateColumnMode is "ignore". Only top-level aggregate names are considered: no
     * underscore after the first character and not ending in customfieldlistaggregate. A sub-table
     * named table_internal is loaded when any row in either result set has a name matching
     * internal_*, and its columns are appended to custColumnAttrs and fieldNames unless a column
     * of that name is already there. A failure while loading a sub-table is ignored and the loop
     * moves on.
     */
    protected void addAggregateColumns(Hashtable<String, String> missingAggregateColumns, String tableName, Describable columns, Vector<String> fieldNames, Vector<FieldDefinition> custColumnAttrs, Vector<ConfigSource> searchResults, Vector<ConfigSource> searchResults2) throws ScriptException {
        
        String aggregateMode = connection.getProperty("AggregateColumnMode");
        
        if (!StringUtils.isEmpty(aggregateMode) && aggregateMode.toLowerCase().equals("ignore")) return;
        
        for (Enumeration x = missingAggregateColumns.keys(); x.hasMoreElements();) {
            
            String curColName = (String)x.nextElement();           
            if (curColName.indexOf('_') > 0 || curColName.toLowerCase().endsWith("customfieldlistaggregate")) continue;
            
            String curColName2 = missingAggregateColumns.get(curColName);
            String checkColName = curColName2+"_*";
            
            boolean getDefFromTable = false;
            if (searchResults != null) {
                for (int k=0; k < searchResults.size() && !getDefFromTable; k++)
                    if (searchResults.elementAt(k).findNames(checkColName).length > 0)
                        getDefFromTable = true;
            }
            
            if (searchResults2 != null) {
                for (int k=0; k < searchResults2.size() && !getDefFromTable; k++)
                    if (searchResults2.elementAt(k).findNames(checkColName).length > 0)
                        getDefFromTable = true;
            } 
            
            if (!getDefFromTable) continue;
            
            String tableQuery = tableName+"_"+curColName2;
            // Load the metadata of the sub-table
            this.requestParams.set("query:table", tableQuery);
            this.recordList.clear();
            
            try {
                FieldDefinition[] custColumnAttrInnerArr = ColumnAttrFormatter.getColumns( this.context, tableQuery );
                for (FieldDefinition columnMetadata : custColumnAttrInnerArr) {
                    if (!fieldNames.contains(columnMetadata.getName())) {
                        custColumnAttrs.add(columnMetadata);
                        fieldNames.add(columnMetadata.getName());
                    }
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Appends every column of the table to columns and fieldNames and records each aggregate
     * column in missingAggregateColumns, keyed by the lower-cased column key of its name and
     * mapped to the column key of its internal column name; buildAggregateRecords and
     * addAggregateColumns read that map.
     */
    protected void loadColumns(Vector<FieldDefinition> columns, Vector<String> fieldNames, Hashtable<String, String> missingAggregateColumns, ConnectionContext context, String tableName) throws ScriptException {
        
        FieldDefinition[] custColumnAttrArr = ColumnAttrFormatter.getColumns(context, tableName);

        for (FieldDefinition columnMetadata : custColumnAttrArr) {
            
            columns.add(columnMetadata);
            fieldNames.add(columnMetadata.getName());
            
            if (columnMetadata.getAttribute("other:internaltype").equals("aggregate"))
                missingAggregateColumns.put(StringUtils.toColumnKey(columnMetadata.getName()).toLowerCase(), StringUtils.toColumnKey(columnMetadata.getAttribute("other:internalcolumnname")));
        }       
    }

    /**
     * Picks the names a search selects and returns. Custom value lists use the fixed valueid,
     * value and isinactive columns, with abbreviation returned but not selected. Otherwise
     * internalid is always selected, each selectable column whose path can repeat is returned and
     * is also selected when its name starts with tableName, and non-repeating custom columns are
     * selected but not returned.
     */
    protected void collectColumnNames(boolean valuesOnly, List<String> selectedColumnNames, Vector<String> fieldNames, Vector<FieldDefinition> custColumnAttrs, RecordDefinition rootGroup, String tableName) throws ScriptException {

        if (valuesOnly) {
            if (selectedColumnNames != null)
            {
                selectedColumnNames.add("valueid");
                selectedColumnNames.add("value");
                selectedColumnNames.add("isinactive");
            }
            
            fieldNames.add("valueid");
            fieldNames.add("value");
            fieldNames.add("isinactive");
            fieldNames.add("abbreviation");            
        } else {
            if (selectedColumnNames != null)         
                selectedColumnNames.add("internalid");
            
            for (FieldDefinition curColumn : custColumnAttrs) 
            {
                if (!curColumn.isNotSelectable()) {
                    
                    if (isFieldResolvable(curColumn, rootGroup)) 
                    {
                        String colName = curColumn.getName().toLowerCase();
                        fieldNames.add( colName );
                        if (selectedColumnNames != null && colName.startsWith(tableName.toLowerCase()))
                            selectedColumnNames.add(colName);
                    } else
                        if (selectedColumnNames != null && StringUtils.parseBoolean(curColumn.getAttribute("other:iscustom"), false))
                            selectedColumnNames.add(curColumn.getName().toLowerCase());
                }           
            }
        }
    }
    /**
     * Searches the endpoint's table for the given internal ids and groups the result rows by id.
     * All ids go into one anyOf internalId criterion, with a memorized flag for
     * TransactionSearchAdvanced searches and a type criterion for transaction or item advanced
     * searches when a search type is set. After the pages run, indexed results are narrowed to the
     * key columns and those starting with columnName, except for customValueList, and
     * mergeSearchResults builds the returned table.
     */
    protected Hashtable<String, ConfigSource> buildSearchCriteria(Vector<FieldDefinition> columnAttributes, RecordDefinition rootGroup, ServiceEndpoint endpoint, Vector<String> internalIds, Vector<String> fieldNames, Describable columns, String columnName, boolean valuesOnly) throws ScriptException {

        List selectedColumnNames = new ArrayList();
        Hashtable searchRows = new Hashtable();
        StringBuilder innerSearchCriteriaForQuery = new StringBuilder();         
        
        collectColumnNames(valuesOnly, selectedColumnNames, fieldNames, columnAttributes, rootGroup, columnName);
        
        String searchName = endpoint.getSetting("other:searchname");
        String searchType = endpoint.getSetting("other:searchtype");
        
        boolean memorized = connection.getBoolean("RequestMemorizedTransactions", false);

        for (String internalId : internalIds)
        {
            // After the first id only further searchValue nodes are added, so every id ends up
            // inside the one internalId criterion opened below.
            if (innerSearchCriteriaForQuery.length() > 0) {
                innerSearchCriteriaForQuery.append( "            <platformCore:searchValue platformCore:internalId=\"" + StringUtils.escapeXml(internalId) + "\" ></platformCore:searchValue>\r\n"); 
                continue;
            }
            
            innerSearchCriteriaForQuery.append("    <platformSearch:criteria>\r\n");            
            innerSearchCriteriaForQuery.append("      <platformSearch:basic>\r\n");
            
            // memorized comes from RequestMemorizedTransactions, which defaults to false.
            if (searchName.endsWith("TransactionSearchAdvanced"))
                innerSearchCriteriaForQuery.append("        <platformCommon:memorized>\r\n          <platformCore:searchValue>" + (memorized?"true":"false") + "</platformCore:searchValue>\r\n        </platformCommon:memorized>\r\n");                

            innerSearchCriteriaForQuery.append("        <platformCommon:internalId platformCommon:operator=\"anyOf\">\r\n");
            innerSearchCriteriaForQuery.append("            <platformCore:searchValue platformCore:internalId=\"" + StringUtils.escapeXml(internalId) + "\"></platformCore:searchValue>\r\n");            
        }
        
        // With no ids no criteria element is written at all and the search runs with an empty
        // filter.
        if (innerSearchCriteriaForQuery.length() > 0) {
            
            innerSearchCriteriaForQuery.append("        </platformCommon:internalId>\r\n");               
            if (!StringUtils.isEmpty(searchType) && (searchName.endsWith("TransactionSearchAdvanced") || searchName.endsWith("ItemSearchAdvanced"))) {
                innerSearchCriteriaForQuery.append("        <platformCommon:type platformCommon:operator=\"anyOf\">\r\n");
                innerSearchCriteriaForQuery.append("          <platformCore:searchValue>" + StringUtils.escapeXml(searchType) + "</platformCore:searchValue>\r\n");
                innerSearchCriteriaForQuery.append("        </platformCommon:type>\r\n");              
            }
            innerSearchCriteriaForQuery.append("      </platformSearch:basic>\r\n");
            innerSearchCriteriaForQuery.append("    </platformSearch:criteria>\r\n");            
        }            
            
        SearchRunner searchRunner = new SearchRunner();        
        NetsuiteQueryTranslator translator = new NetsuiteQueryTranslator();  
        
        translator.setFilterXml(innerSearchCriteriaForQuery.toString());
        translator.setSelectAll(true);
        
        // Runs page 1; pages 2 up to totalPages follow in the loop below, each replacing resultSet.
        searchRunner.runSearch(this.context, endpoint.getTableName(), -1, false, translator, 1, endpoint.getTableName(), "", true);

        List resultSet = searchRunner.getResults();
        
        String[] internalIdArr = null;
        HashMap mapArr;
        // Column names and index map come from the first page's first row and are used for all
        // merging later.
        if (resultSet.size() > 0 && ((ConfigSource)resultSet.get(0)).isIndexed()) {
            internalIdArr = ((ConfigSource)resultSet.get(0)).findNames("*");
            mapArr = ((ConfigSource)resultSet.get(0)).getIndexMap();
        } else
            mapArr = new HashMap();    
        
        // k is the next page number; the loop stops once k passes pageState.totalPages or a page
        // returns no rows, and it reads pageState from the state store afresh on each turn.
        int k = 2;
        while (true) {

            PageState pageState = (PageState)((StateStore)this.context.getObject("statestore")).get("pageobj");
            if (resultSet.size() <= 0 || pageState == null || pageState.totalPages < k) break;

            searchRunner.runSearch(this.context, endpoint.getTableName(), -1, false, translator, 1, endpoint.getTableName(), k + "", true);
            resultSet = searchRunner.getResults();      
            k++;
        }
        // Narrowing builds one new index map shared by all rows, holding internalid, tranid,
        // externalid and columns starting with the lower-cased columnName, numbered in the order
        // met. Positions a row lacks become null, so every row's vector ends up the same length.
        if (!StringUtils.isEmpty(columnName) && resultSet.size() > 0 && !columnName.equals("customValueList") && ((ConfigSource)resultSet.get(0)).isIndexed()) {
                     
            HashMap curSearchCriteria = new HashMap();
            Vector[] searchRow = new Vector[resultSet.size()];
            for (int m = 0; m < searchRow.length; m++)
                searchRow[m] = new Vector();
            
            String colName = columnName.toLowerCase();
            
            HashMap index = ((ConfigSource)resultSet.get(0)).getIndexMap();
            String[] columnNamesArr = ((ConfigSource)resultSet.get(0)).getNames();

            for (int m = 0; m < columnNamesArr.length; m++) {
                
                String basePropertyName = columnNamesArr[m];
                if (!basePropertyName.equals("internalid") && !basePropertyName.equals("tranid") && !basePropertyName.equals("externalid") && !basePropertyName.startsWith(colName)) continue;              
                
                int indexOfCol = (Integer)index.get(basePropertyName);
                // The new position is the current length of the first row's vector, which grows by
                // one per kept column.
                curSearchCriteria.put(basePropertyName, searchRow[0].size());                
                
                for (int j = 0; j < resultSet.size(); j++) {
                    
                    Vector row = ((ConfigSource)resultSet.get(j)).getValues();
                    if (row.size() > indexOfCol)
                        searchRow[j].add(row.get(indexOfCol));
                    else searchRow[j].add(null);
                }
            }
            
            for (int m = 0; m < searchRow.length; m++) {

                ((ConfigSource)resultSet.get(m)).setValues(searchRow[m]);
                ((ConfigSource)resultSet.get(m)).setIndexMap(curSearchCriteria);
            }
            mapArr = curSearchCriteria;
        }
        
        if (resultSet.size() > 0)
            mergeSearchResults(resultSet, valuesOnly, searchRows, mapArr, internalIdArr, selectedColumnNames, fieldNames);
        
        return searchRows;
    }    
    /**
     * Folds result rows into searchRows. For custom value lists every row is appended to a single
     * "customList" entry. Otherwise rows are keyed by internalid: the first row of an id reuses
     * its values list when its index map has the same hash code as mapArr, or else copies the
     * selected columns at offset 0; later rows of the same id copy them at offsets 1, 2 and so on,
     * so lines of one record become multi-valued columns.
     */
    private void mergeSearchResults(List<ConfigSource> resultSets, boolean valuesOnly, Hashtable<String, ConfigSource> searchRows, HashMap mapArr, String[] internalIdArr, List<String> selectedColumnNames, Vector<String> fieldNames) throws ScriptException {
        
        int k = 0;
        for (ConfigSource row : resultSets) {
           
            ConfigSource rowOuter;
            if (valuesOnly) 
            {
                if (searchRows.size() == 0) {
                    rowOuter = context.createParams();
                    rowOuter.setIndexed(true);
                    rowOuter.setIndexMap(mapArr);

                    searchRows.put("customList", rowOuter);               
                } else 
                    rowOuter = searchRows.get("customList");
           
                rowOuter.add("valueid", row.get("valueid"));
                rowOuter.add("value", row.get("value"));
                rowOuter.add("isinactive", row.get("isinactive"));
                rowOuter.add("abbreviation", row.get("abbreviation"));
            } 
            else 
            {
                boolean seenBefore = false;
                if (!searchRows.containsKey(row.get("internalid"))) {
                    // k counts rows since the last new internal id, so offsets follow rows of the
                    // same id that arrive one after another.
                    k = 0;
                    rowOuter = context.createParams();
                    rowOuter.setIndexed(true);
                    searchRows.put(row.get("internalid"), rowOuter);    
                    rowOuter.setIndexMap(mapArr);
                    
                    // Index maps are compared by hash code; with equal hashes the row's values
                    // list is taken over as it is, otherwise the selected columns are copied
                    // below.
                    if (row.isIndexed() && row.getIndexMap().hashCode() == mapArr.hashCode())
                        rowOuter.setValues(row.getValues());
                }
                else {
                    ++k;
                    seenBefore = true;
                    rowOuter = searchRows.get(row.get("internalid"));    
                    rowOuter.setIndexMap(mapArr);
                }
               
                if (seenBefore || !row.isIndexed() || row.getIndexMap().hashCode() != mapArr.hashCode()) {
                    
                    String[] customFieldsNames = internalIdArr;
                    if ( customFieldsNames == null )
                        customFieldsNames = row.getNames();

                    for (int m=0; m < customFieldsNames.length; m++ ) {

                        // Ensure all search columns belong in the aggregate
                        if (selectedColumnNames.contains(customFieldsNames[m]) && fieldNames.contains(customFieldsNames[m].toLowerCase()))
                            rowOuter.setValue(customFieldsNames[m], row.get(customFieldsNames[m]),k);
                    }
                }
            }
        }        
    }    
    /**
     * Reads a bulk temp table into indexed rows whose index map goes from each valueArgList name,
     * lower-cased, to its position; position i holds the temp-table column of measuredTypeArgList
     * entry i. It also counts rows per key into internalIDRecordBindings, which writeErrorRecords
     * later reads by response position to write one result row per input row. A null table name
     * throws before any query runs.
     */
    public ConfigSource[] readBulkResults(TempTableName tableName, Hashtable<Integer, Integer> internalIDRecordBindings, boolean isAccountingBook, ArgumentList<ResolveRequest> measuredTypeArgList, ArgumentList<ResolveRequest> valueArgList) throws ScriptException {
        
        if (tableName == null)
            throw ErrorFactory.createException("NetSuiteProviderQueryValidation", "The name of the temporary table used to perform the bulk operation could not be determined.", new Object[0]);
        
        DataService dataService = this.connection.getDataService();
        RecordCursor resultSet;
        
        try 
        {                       
            resultSet = dataService.query(tableName);
        } catch (Exception e) {
            throw new SearchException(e);
        }

        String keyValue = null;
        String keyColumnName = null;
        Hashtable indicesHash = new Hashtable();
        
        boolean first = true;
        ConfigSource[] results = new ConfigSource[resultSet.getRowCount()];
        
        int[] columnIndexes = new int[measuredTypeArgList.size()];       
        int k = 0;
        
        HashMap updateByColumns = new HashMap();
        for (; resultSet.next(); ++k) {

            ConfigSource row = context.createParams();
            results[k] = row;
            row.setIndexed(true);
            row.setIndexMap(updateByColumns);
            
            // Column positions and the key column are decided from the first row only: internalid
            // wins when that row has one, then externalid, then tranid, so later rows are keyed by
            // whichever column the first row filled.
            if (first) {
                for (int i=0; i < measuredTypeArgList.size(); i++) {
                    
                    columnIndexes[i] = resultSet.findColumn(measuredTypeArgList.get(i).getName());
                    updateByColumns.put(valueArgList.get(i).getName().toLowerCase(), i);
                    
                    // Key column: internalid, then externalid, then tranid
                    if (StringUtils.equalsIgnoreCase("internalid", valueArgList.get(i).getName()) && !StringUtils.isEmpty(resultSet.getString(columnIndexes[i])))
                        keyColumnName = "internalid";
                    else if (StringUtils.isEmpty(keyColumnName) || "tranid".equals(keyColumnName))
                        if (StringUtils.equalsIgnoreCase("externalid", valueArgList.get(i).getName()) && !StringUtils.isEmpty(resultSet.getString(columnIndexes[i]))) 
                            keyColumnName = "externalid";
                    if (StringUtils.isEmpty(keyColumnName))
                        if (StringUtils.equalsIgnoreCase("tranid", valueArgList.get(i).getName()) && !StringUtils.isEmpty(resultSet.getString(columnIndexes[i])))
                            keyColumnName = "tranid";                    
                }
                
                first = false;
            }
            
            for (int j=0; j < columnIndexes.length; j++) 
                row.getValues().add(resultSet.getString(columnIndexes[j]));  
            
            if (!StringUtils.isEmpty(keyColumnName))
                keyValue = (String)row.getValues().get((Integer)updateByColumns.get( keyColumnName ));
            
            // Each new key value takes the next binding slot with a count of 1, and a repeated one
            // adds 1 to its slot: keys A, B, A give bindings {0: 2, 1: 1}. Rows with an empty key
            // get no slot.
            if (!StringUtils.isEmpty(keyValue)) {
                
                int affectedRowCount = 1;
                int dest = internalIDRecordBindings.size();
                
                if (!indicesHash.containsKey(keyValue))
                    indicesHash.put(keyValue, internalIDRecordBindings.size());
                else {
                    dest = ((Integer)indicesHash.get(keyValue)).intValue();
                    affectedRowCount += internalIDRecordBindings.get(dest).intValue();
                }
                
                internalIDRecordBindings.put(dest, affectedRowCount);
            }
        }
        
        return results;
    }    
    
    /**
     * Maps an operation name to a new operation instance; netsuiteUpdateList and
     * netsuiteUpdateListAsync map to SyncRequestProcessor and AsyncRequestProcessor, and an
     * unknown name returns null.
     */
    public Operation getOperation( String operationName )
    {
        Operation operation = null;
        
        if (operationName.equals("netsuiteAddList") )
            operation = new AddListOperation();
        else if (operationName.equals("netsuiteAddListAsync") )
            operation = new AddListAsyncOperation();
        else if (operationName.equals("netsuiteAttach") )
            operation = new AttachOperation();
        else if (operationName.equals("netsuiteCheckAsyncStatus") )
            operation = new CheckAsyncStatusOperation();
        else if (operationName.equals("netsuiteDeleteList") )
            operation = new DeleteListOperation();
        else if (operationName.equals("netsuiteDeleteListAsync") )
            operation = new DeleteListAsyncOperation();
        else if (operationName.equals("netsuiteDescribeNativeLists") )
            operation = new DescribeNativeListsOperation();
        else if (operationName.equals("netsuiteExecuteSoapRequest") )
            operation = new ExecuteSoapRequestOperation();
        else if (operationName.equals("netsuiteGetAll") )
            operation = new GetAllOperation();
        else if (operationName.equals("netsuiteGetAllCustomizations") )
            operation = new GetAllCustomizationsOperation();
        else if (operationName.equals("netsuiteGetAsyncResults") )
            operation = new GetAsyncResultsOperation();
        else if (operationName.equals("netsuiteGetCustomizationBasicInformation") )
            operation = new GetCustomizationBasicInformationOperation();
        else if (operationName.equals("netsuiteGetDataCenterUrls") )
            operation = new GetDataCenterUrlsOperation();
        else if (operationName.equals("netsuiteSearchDeleted") )
            operation = new SearchDeletedOperation();
        else if (operationName.equals("netsuiteGetList") )
            operation = new GetListOperation();
        else if (operationName.equals("netsuiteGetRoles") )
            operation = new GetRolesOperation();
        else if (operationName.equals("netsuiteGetSavedSearch") )
            operation = new GetSavedSearchOperation();
        else if (operationName.equals("netsuiteGetServerTime") )
            operation = new GetServerTimeOperation();
        else if (operationName.equals("netsuiteListSimpleTypeValues") )
            operation = new ListSimpleTypeValuesOperation();
        else if (operationName.equals("netsuiteLogin") )
            operation = new LoginOperation();
        else if (operationName.equals("netsuiteLogout") )
            operation = new LogoutOperation();
        else if (operationName.equals("netsuiteSearch") )
            operation = new SearchOperation();
        else if (operationName.equals("netsuiteSearchMoreWithId") )
            operation = new SearchMoreWithIdOperation();
        else if (operationName.equals("netsuiteUpdateList") )
            operation = new SyncRequestProcessor();
        else if (operationName.equals("netsuiteUpdateListAsync") )
            operation = new AsyncRequestProcessor();
        else if (operationName.equals("netsuiteUpsertList") )
            operation = new UpsertListOperation();
        else if (operationName.equals("netsuiteUpsertListAsync") )
            operation = new UpsertListAsyncOperation();
        else if (operationName.equals("netsuiteUploadFile") )
            operation = new UploadFileOperation();
        else if (operationName.equals("netsuiteDownloadFile") )
            operation = new DownloadFileOperation();
        else if (operationName.equals("GetOAuthAccessToken") )
            operation = new GetOAuthAccessTokenOperation();
        else if (operationName.equals("GetOAuthAuthorizationURL") )
            operation = new GetOAuthAuthorizationUrlOperation();
        else if (operationName.equals("RefreshOAuthAccessToken") )
            operation = new RefreshOAuthAccessTokenOperation();

        return operation;
    } 
    
    /**
     * Clamps the BatchSize property into the range 1 to max, where max is 200 for accounting books
     * and 100 otherwise: a setting of 150 gives 100 for a plain record and 150 for an accounting
     * book, and 0 or a negative value gives the max.
     */
    protected int getBatchSize(boolean isAccountingBook) {
        
        int maxBatchSize = isAccountingBook?200:100;
        int batchSize = connection.getInt("BatchSize", maxBatchSize);
        
        if (batchSize < 1)
            batchSize = maxBatchSize;
        
        if (batchSize > maxBatchSize)
            batchSize = maxBatchSize;
        
        return batchSize;
    }
    
    /**
     * Queues records as a RequestBatch named "<connectionid>:batch-N", where N is one more than
     * the number of batches already queued, after turning on pusherrors and removing any "record"
     * params from requestParams; dispatchBatches reads the responses later.
     */
    protected void sendBatch(Operation operation, Vector<String> records, boolean includeNullFields, List<ResponseBatch> queuedResponseBatches) throws ScriptException {
        
        requestParams.set("pusherrors" , "true");
        requestParams.remove("record");
        
        RequestBatch requestBatch = new RequestBatch();
        
        for (int i=0; i < records.size(); i++)
            requestBatch.add("record", records.elementAt(i));
        
        requestBatch.setName(requestParams.get("connectionid") + ":batch-" + (queuedResponseBatches.size() + 1));
        
        queueBatchRequest(requestBatch, operation, null, queuedResponseBatches);
    }
    
    /**
     * Reads every queued response into one list, then writes result rows: async job rows when
     * UseAsyncServices is on, otherwise success and error rows counted through
     * internalIDRecordBindings. Returns at once when the queue is empty.
     */
    private void dispatchBatches(List<ResponseBatch> queuedResponseBatches, String columnName, int lastRetryCount, Hashtable<Integer, Integer> internalIDRecordBindings) throws ScriptException {
        
        if (queuedResponseBatches.size() == 0) return;
        
        Vector<ConfigSource> rs_O = new Vector<ConfigSource>();
        boolean isAsync = connection.getBoolean("UseAsyncServices", false);

        // First collect all data as a single entity
        collectBatchRecords(queuedResponseBatches, rs_O);

        DataService dataService = connection.getDataService();
        
        if (isAsync)
            writeAsyncJobRecords(columnName, rs_O, lastRetryCount);
        else 
            writeErrorRecords(rs_O, internalIDRecordBindings, dataService);
    }
    private void collectBatchRecords(List<ResponseBatch> queuedResponseBatches, Vector<ConfigSource> rs_O) throws ScriptException {
        
        for (int i = 0; i < queuedResponseBatches.size(); i++) 
        {
            ResponseBatch batch = queuedResponseBatches.get(i);
            while (batch.next())
                rs_O.add(batch.getRecord());
        }
    }

    /**
     * Gives each batch its own operation instance, retry limit and session handler before wrapping
     * it into a ResponseBatch over requestParams; sendBatch passes a null describable.
     */
    private void queueBatchRequest(RequestBatch requestBatch, Operation operation, Describable describable, List<ResponseBatch> queuedResponseBatches) throws ScriptException {
        
        requestBatch.setColumns(describable);
        requestBatch.setOperation(cloneOperation(operation));
        requestBatch.setMaxRetries(this.maxRetries);
        requestBatch.setSessionHandler(this.sessionHandler);
        queuedResponseBatches.add(buildRequest(requestBatch, context, requestParams));
    }
    
    /**
     * Returns a new instance of the matching list operation class, async classes checked first;
     * any other operation gives null.
     */
    private Operation cloneOperation(Operation op) {
            
           if ( op instanceof AddListAsyncOperation )
               return new AddListAsyncOperation();
           if ( op instanceof DeleteListAsyncOperation )
               return new DeleteListAsyncOperation();
           if ( op instanceof AsyncRequestProcessor)
               return new AsyncRequestProcessor();
           if ( op instanceof UpsertListAsyncOperation )
               return new UpsertListAsyncOperation(); 
           if ( op instanceof AddListOperation )
               return new AddListOperation();                
           if (  op instanceof DeleteListOperation )
               return new DeleteListOperation();              
           if ( op instanceof SyncRequestProcessor)
               return new SyncRequestProcessor();               
           if ( op instanceof UpsertListOperation )
               return new UpsertListOperation();
           return null;
    }

    /**
     * Writes result rows for each response record i: a success flag, CRLF-joined error codes and
     * messages, a null, a 1 or 0 success marker, the internal and external ids and "1". A record
     * without error messages counts as successful; one with errors and no baseref_issuccess gets
     * "false". The row is written internalIDRecordBindings[i] times, or once without a binding, so
     * a key shared by three input rows yields three result rows.
     */
    private void writeErrorRecords(Vector<ConfigSource> rs_O, Hashtable<Integer, Integer> internalIDRecordBindings, DataService dataService) throws ScriptException {
        
        StringBuilder messageSb = new StringBuilder(); 
        StringBuilder errorCodeSb = new StringBuilder();

        for (int i = 0; i < rs_O.size(); i++) 
        {
            ConfigSource rs_i = rs_O.elementAt(i);
            
            messageSb.setLength(0);     
            errorCodeSb.setLength(0);       
            String internalId = rs_i.get("baseref_internalid");
            String externalId = rs_i.get("baseref_externalid");
            String isSuccess = rs_i.get("baseref_issuccess"); 
            if (isSuccess == null)
                isSuccess = "false";
            
            if (rs_i.count("errormessage") > 0) 
            {      
                for (int j=0; j < rs_i.count("errormessage"); j++) 
                {
                    messageSb.append((j>0?"\r\n":"")+rs_i.getValue("errormessage", j));      
                    errorCodeSb.append((j>0?"\r\n":"")+(rs_i.count("errormessage")>j?rs_i.getValue("errorcode", j):""));                
                }
            } else isSuccess = "True"; 
            
            int rowCount = 1;
            if (internalIDRecordBindings.containsKey(i))
                rowCount = internalIDRecordBindings.get(i).intValue();

            // m advances only after a successful insert; a failed insert throws SearchException
            // and leaves the loop.
            for (int m=0; m < rowCount; ) 
            {
                
                Vector v = new Vector();
                v.add(isSuccess);
                v.add(errorCodeSb.toString());
                v.add(messageSb.toString());
                v.add(null);
                v.add(StringUtils.parseBoolean(isSuccess, false)?"1":"0");
                v.add(internalId);
                v.add(externalId);
                v.add("1");
                
                try 
                {
                    dataService.insertRow(DataService.RESULT_TABLE, v);
                    m++;
                } catch (Exception e) {
                    throw new SearchException(e);
                }    
            }
        }   
    }

    /**
     * Looks a name up without case, searching the base type chain first, then the node's
     * attributes, then its elements, so an inherited match wins; returns null when nothing matches
     * or the node is not a group.
     */
    public static RecordDefinition findChildField(RecordDefinition curField, String name) {
        
        RecordDefinition field = null;
        
        if (curField.baseType != null) 
            field = findChildField(curField.baseType, name);        
        
        if (field == null && curField instanceof RecordGroup) {
            Vector<RecordDefinition> attributes = ((RecordGroup)curField).attributes;
            for (int m=0; m < attributes.size(); m++) {
                
                RecordDefinition attrField = attributes.elementAt(m);
                if (name.equalsIgnoreCase(attrField.name)) {
                    field = attrField;
                    break;
                }
            }
            
            if (field == null) {
                Vector<RecordDefinition> children = ((RecordGroup)curField).elements;
                for (int m=0; m < children.size(); m++) {
                    RecordDefinition childField = children.elementAt(m);
                    if (name.equalsIgnoreCase(childField.name))
                        return childField;
                }
            }
        }   
        return field;   
    }    
    
    /**
     * Writes one result row per async job record: "true", three nulls, the retry count as text,
     * the job status and job id, and the table name.
     */
    protected void writeAsyncJobRecords(String tableName, Vector<ConfigSource> asyncJobRecords, int lastRetryCount) throws ScriptException  
    {
        DataService dataService = connection.getDataService();
        
        if (asyncJobRecords.size() > 0)
        {
            for (ConfigSource asyncJobRecord : asyncJobRecords) 
            {
                Vector v = new Vector();
                v.add("true");
                v.add(null);
                v.add(null);
                v.add(null);
                v.add(lastRetryCount+"");
                v.add(asyncJobRecord.get("status"));
                v.add(asyncJobRecord.get("jobid"));
                v.add(tableName);
                
                try 
                {
                    dataService.insertRow(DataService.RESULT_TABLE, v);
                } catch (Exception e) {
                    throw new SearchException(e);
                }
            }
        }
    }
    
    /**
     * UseAggregatePostfix defaults to true, so aggregate columns carry the "Aggregate" postfix
     * unless the property turns it off.
     */
    protected String getAggregatePostfix() throws ScriptException {
        if (aggregatePostfix == null) 
        {
            if (connection.getBoolean("UseAggregatePostfix", true))
                aggregatePostfix = "Aggregate";
            else aggregatePostfix = "";
        }
            
        return aggregatePostfix;
    }

    /**
     * Turns a version string into a number parsed with US formatting: "2020_2" is longer than five
     * characters with its underscore at position 4, so it becomes "2020.2" and parses to 2020.2,
     * while "2019" parses directly. Null means "2020_2", and StringUtils.parseDouble is given -1
     * as its default.
     */
    public static double parseVersionNumber( String versionString ) throws ScriptException {

        if (versionString == null)
            versionString = "2020_2";
        
        double doubleValueOf = -1;
        if (versionString.length() > 5 && versionString.indexOf('_') == 4)
            doubleValueOf = StringUtils.parseDouble(versionString.replace('_', '.'), doubleValueOf, Locale.US);
        else doubleValueOf = StringUtils.parseDouble(versionString, doubleValueOf, Locale.US);
        
        return doubleValueOf;
    }

    /**
     * Reads nsversion from the params, falling back to "2020_2" when it is absent or ts is null.
     */
    public static double getApiVersion( ConfigSource ts ) throws ScriptException {

        String apiVersion = "2020_2";
        if (ts != null && !StringUtils.isEmpty(getVersionString(ts)))
            apiVersion = getVersionString(ts);
        
        return parseVersionNumber(apiVersion);
    }
    public static String getVersionString( ConfigSource ts ) throws ScriptException {

        String apiVersion = "2020_2";
        if (!StringUtils.isEmpty(ts.get("nsversion")))
            apiVersion = ts.get("nsversion");
        
        return apiVersion;
    }  
    /**
     * The connection's Version property, or "2020_2"; this string feeds the namespace URLs and the
     * metadata lookups.
     */
    public static String getVersionFromConfig( ConfigProperties config ) throws ScriptException {
        
        String apiVersion = "2020_2";
        if (!StringUtils.isEmpty(config.getProperty("Version")))
            apiVersion = config.getProperty("Version");
        
        return apiVersion;
    }         
    
    /**
     * Returns the time part of the value, converted to the given time zone when one is set.
     */
    public static String formatTime( String offset, String value ) throws ScriptException {
        
        String d = value;
        DateTimeValue date = DateTimeValue.parse(value, "yyyy-MM-dd'T'HH:mm:ss.fffzzz");
        
        if (!StringUtils.isEmpty(offset)) {
            d = DateTimeValue.inTimeZone(date, offset).format("HH:mm:ss");    
        } else d = date.format("HH:mm:ss"); 
        
        return d;
    }

    /**
     * Turns a timestamp into a date: converted to UTC, moved back 8 hours, then moved to the next
     * day when the result is past 04:00. 13:00 UTC becomes 05:00, past 04:00, so the following day
     * is returned; 10:00 UTC becomes 02:00 and keeps its day; 12:00 UTC gives exactly 04:00 and
     * keeps its day. The offset argument is not read, and an empty value is returned unchanged.
     */
    public static String formatDate( String offset, String value ) throws ScriptException {
        
        String d = value;
        if (!StringUtils.isEmpty(value)) {
        
            DateTimeValue date = DateTimeValue.parse(value, "yyyy-MM-dd'T'HH:mm:ss.fffzzz").toUtc();
    
            date.addHours(-8);
            
            if (date.getHour() > 4 || date.getHour() == 4 && date.getMinute() > 0)
                date.addDays(1); // Move to the next day once past 04:00
    
            d = date.format("yyyy-MM-dd");
        }
        
        return d;
    }    

    /**
     * Maps the metadata type name to a numeric data type through TypeMapper and formats the value
     * with formatValueByType, so the type name alone decides the output form.
     */
    public static String convertTimezone( String value, String columnDataType ) throws ScriptException {
        
        return formatValueByType(value, TypeMapper.mapTypeName(columnDataType));
    }     

    /**
     * Normalises a value by numeric data type: 16 gives "true" or "false" (parseBoolean given
     * false as its default), 93 a UTC timestamp ending in Z, 91 the date at midnight without a
     * zone, and 92 the time of day placed on a fixed day with fraction and zone. Empty values and
     * other types pass through unchanged.
     */
    public static String formatValueByType( String oldValue, int dataType ) throws ScriptException {
        
        String newValue = oldValue;

        if (!StringUtils.isEmpty(oldValue)) {

            if (dataType == 16) {
                newValue = StringUtils.parseBoolean(oldValue, false)?"true":"false";
            } else {
                if (dataType == 93) {

                    newValue = DateTimeValue.parseValue(oldValue, false, true).toUtc().format("yyyy-MM-dd'T'HH:mm:ss'Z'");
                } else {
                    if (dataType == 91) {
                        newValue = DateTimeValue.parseValue(oldValue, false, true).format("yyyy-MM-dd'T'00:00:00");
                    } else {
                        if (dataType == 92) {
                            DateTimeValue date = DateTimeValue.parseValue(oldValue, false, true);
                            newValue = new DateTimeValue(1970, 1, 1, date.getHour(), date.getMinute(), date.getSecond()).format("1970-01-01'T'HH:mm:ss.fffzzz");
                        } 
                    }
                }
            }
        }

        return newValue;
    }     
    
    /**
     * Returns the records ordered by their internal-id keys as NamedItemSorter.insertSorted
     * arranges them, without the keys.
     */
    protected Vector<ConfigSource> sortedRecords(Hashtable<String, ConfigSource> records) {
        
        List list = new ArrayList();
        
        for (Enumeration e = records.keys(); e.hasMoreElements();) {
            String internalId = (String)e.nextElement();
            NamedItemSorter.insertSorted(list, new NamedEntry(internalId, records.get(internalId)), true, false);
        }        
        
        Vector resultSetCollection = new Vector();
        
        for (SortableNamedItem item : (List<SortableNamedItem>)list)
            resultSetCollection.add( ((NamedEntry)item).record);
        return resultSetCollection;
    }   
    
    /**
     * Copies the OAuth client id (together with version 1.0), client secret, access token and
     * token secret onto target when each is set; sign_method is always set, to oauthsignmethod
     * when configured and to HMAC-SHA256 otherwise.
     */
    protected static void applyOAuthParams( ConnectionProperties connection, ConfigSource target ) throws ScriptException {
        
        if (!StringUtils.isEmpty(connection.getProperty("oauthclientid"))) {
            target.set("client_id", connection.getProperty("oauthclientid"));
            target.set("version", "1.0");
        }

        if (!StringUtils.isEmpty(connection.getProperty("oauthclientsecret")))
            target.set("client_secret", connection.getProperty("oauthclientsecret"));
        
        if (!StringUtils.isEmpty(connection.getProperty("oauthaccesstoken")))
            target.set("token", connection.getProperty("oauthaccesstoken"));
        
        if (!StringUtils.isEmpty(connection.getProperty("oauthaccesstokensecret")))
            target.set("token_secret", connection.getProperty("oauthaccesstokensecret"));                  
        
        if (!StringUtils.isEmpty(connection.getProperty("oauthsignmethod")))
            target.set("sign_method", connection.getProperty("oauthsignmethod"));
        else target.set("sign_method", "HMAC-SHA256");
    }
    
    /**
     * Removes user, password and authscheme when forceAuth is true, or when the API version is
     * below 2020 and UseSessions (default true) is on, since && binds tighter than ||: a source at
     * "2019_2" with default settings loses them. With forceAuth, no OAuth access token, and both a
     * user and a password, an NLAuth authentication value is built from account, user, password
     * and the optional role.
     */
    protected static void applyAuthParams( ConnectionProperties connection, ConfigSource source, boolean forceAuth ) throws ScriptException {
      
        double apiVersion = getApiVersion(source);
        boolean useSessions = connection.getBoolean("UseSessions", true);
        
        if (apiVersion < 2020 && useSessions || forceAuth) {       
            source.remove("user");
            source.remove("password");
            source.remove("authscheme");
        }
              
        if (forceAuth && StringUtils.isEmpty(connection.getProperty("oauthaccesstoken")) && !StringUtils.isEmpty(connection.getProperty("user")) && !StringUtils.isEmpty(connection.getProperty("password"))) {
            
            String roleId = "";
            if (!StringUtils.isEmpty(connection.getProperty("RoleId")))
                roleId = ", nlauth_role=" + connection.getProperty("RoleId");
            
            source.set("authentication", "NLAuth nlauth_account=" + connection.getProperty("AccountId") + ", nlauth_email=" + connection.getProperty("user") + ", nlauth_signature=" + connection.getProperty("password") + roleId);     
        }        
    } 
    
    /**
     * Builds the RESTlet URL from the resturl parameter, the URL-encoded scriptid, deployment
     * number and searchid options, and the page index; throws when any of the three options is
     * empty.
     */
    protected static void buildRestletUrl( ConnectionContext context, ConfigSource source, int pageIndex ) throws ScriptException {
        
        String restletUrl = source.get("resturl");
        String deploymentNum = context.getOption("deploymentnum");
        String deploymentId = context.getOption("scriptid");
        String savedSearchId = context.getOption("searchid");

        if (StringUtils.isEmpty(deploymentNum) || StringUtils.isEmpty(deploymentId) || StringUtils.isEmpty(savedSearchId))
            throw ErrorFactory.createException("500", "Please specify a deployment number, scriptid, and searchid for executing a Restlet.", new Object[0]);
        
        String endpoint = restletUrl+"/app/site/hosting/restlet.nl?script=" + StringUtils.urlEncode( deploymentId ) + "&deploy=" + StringUtils.urlEncode( deploymentNum ) + "&index=" + pageIndex + "&searchid=" + StringUtils.urlEncode(savedSearchId);        
        source.set("url", endpoint);
    }    
    
    /**
     * Computes a top|bottom pair from previousIndex and prefixes it with nextIndex| and
     * currentIndex| when they are given. With pageSize 10, order 3 and previousIndex "25": top = 1
     * + 2·3 + 3 = 10 and bottom = 10 + 2 + 1 = 13, giving "10|13". With order 0, top is 2 and
     * bottom is 2 + 2 + 1 − 1 = 4. An unreadable previousIndex counts as 0, and a pageSize of 0
     * throws ArithmeticException.
     */
    public static String computePageRange(int pageSize, int order, String previousIndex, String currentIndex, String nextIndex ) throws ScriptException {
        
        int top = 0;
        int bottom = 0;
        
        int intVal = StringUtils.parseInt(previousIndex, 0);
        
        if (order > 0) {
            top = 1 + (intVal / pageSize) * order + ((intVal % pageSize) >= order?order:(intVal % pageSize));
            bottom = top + (intVal / pageSize) + ((intVal % pageSize) >= order+1?1:0);
        } else 
        {
            top = 2;
            bottom = top + (intVal / pageSize) + ((intVal % pageSize) >= order+1?1:0) - 1;
        }
        
        return (nextIndex!=null?(nextIndex+"|"):"") + (currentIndex!=null?(currentIndex+"|"):"") + top + "|" + bottom;
    }  
    
    /**
     * Searches the filter for an IN comparison on the named column, case ignored, and returns its
     * list items. Only AND nodes are descended, left side first; OR nodes, non-list right sides
     * and a null expression yield null.
     */
    protected static ExpressionNode[] findInFilter(ExpressionNode expression, String columnName) {
        
        ExpressionNode[] returnValue = null;
        
        if (expression == null)
            return returnValue;
        
        if (expression instanceof BooleanExpression) {
            
            BooleanExpression ce = (BooleanExpression)expression;
            if (ce.getOperator() == LogicalOperator.And) {

                returnValue = findInFilter(ce.getLeft(), columnName);
                if (returnValue == null)
                    returnValue = findInFilter(ce.getRight(), columnName);
            }
        } else if (expression instanceof ComparisonExpression) {
            
            ComparisonExpression compareNode = (ComparisonExpression)expression;
            
            if (compareNode.getOperator() == ComparisonOperator.IN) {
                if (compareNode.getLeft() instanceof ColumnReference && StringUtils.equalsIgnoreCase(((ColumnReference)compareNode.getLeft()).getName(), columnName)) {
            
                    if (compareNode.getRight() instanceof ListExpression)
                        returnValue = ((ListExpression)compareNode.getRight()).getItems();
                } 
            }
        }
        
        return returnValue;
    }

    /**
     * Minimal SortableNamedItem holding one string, used to sort column names through
     * NamedItemSorter.insertSorted.
     */
    class StringKey implements SortableNamedItem
    {
        private String value = "";
         
        public StringKey(String value) {
            this.value = value;
        }
        @Override
        public void setValue(String value) {
            this.value = value;
        }
        @Override
        public String getValue() {
            return value;
        }         
    }    
}
