/*
 * Parses an XML search response through parser callbacks, building a tree of XmlElement records
 * for elements at configured match paths and turning each finished record into a row of fields on
 * the connection context. startElement and endElement keep a slash-joined current path, in
 * original and lower case, and use it to open records, attach children to the right node, read
 * paging values under the result root and collect status messages that can become an error. A
 * record is emitted late: endElement marks it pending, and the next start tag, or the end of
 * search or finish, flushes it through emitRecords into flattened fields, XML field values and
 * paging values. Use either search, or configure then feedText or feedChars then finish; failures
 * are stored during parsing and rethrown at the end.
 */
package MivoVel;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class SearchResponseParser extends BaseHandler implements ContentSink 
{
	/**
	 * Created anew by search or configure; its attribute accessors are read in startElement for
	 * the element being opened.
	 */
	private XmlAttributes parser;
	/**
	 * Gets one container per entry into a record path; only the last container is filled, given
	 * text or emitted.
	 */
	private Vector<XmlElement> records = null;
	/**
	 * Lowercased absolute paths whose elements start a kept record; findParentElement also uses
	 * them to find the part of a path that lies below the record root.
	 */
	private Vector<String> matchPaths = new Vector<String>();
	/**
	 * Lowercased paths of status elements; each opens a message entry named after its type
	 * attribute.
	 */
	private Vector<String> messagePaths = new Vector<String>();
    /**
     * Lowercased element names, or underscore-joined prefixed names, whose subtree is written as
     * one XML field value instead of separate columns; filled only through setListElements.
     */
    private Vector<String> listElements = new Vector<String>();
    /**
     * Paths where a new record container is added; if still empty when search or configure runs,
     * the same Vector object as the match paths is used.
     */
    private Vector<String> recordPaths = new Vector<String>();
	/**
	 * Status messages in document order; the text of a following "message" child is written to the
	 * last entry.
	 */
	private Vector<XmlElement> messages = new Vector<XmlElement>();
	/**
	 * Name/value pairs that must all be present on a match element for it to be kept; null keeps
	 * every match.
	 */
	private Hashtable<String,String> attributeFilter = null;
	/**
	 * pushEnabled gates every field write; inRecord stays true from the start of a kept match
	 * element until its subtree is left.
	 */
	private boolean pushEnabled = false, buildXmlResponse=false, inRecord = false, countWarningsAsErrors = false;
    /**
     * resultRootPath must be lowercase and end with "/", since paging element names are appended
     * to it and compared with the lowercased current path.
     */
    private String searchId = "", resultRootPath = "/envelope/body/searchresponse/searchresult/", fieldPrefix = "", selectName = "";
    /**
     * Appended by appendFlat to the tag of an element whose prefixed name is a list element;
     * configureAggregate can set it to empty.
     */
    private String aggregateSuffix = "Aggregate";
    private String operationId = "";
    /**
     * pageIndex is one-based in the emission limit: with pageIndex 2, pageSize 50 and recordIndex
     * 3, 53 records come before the current one.
     */
    private int totalRecords = 0, pageSize = 0, totalPages = 0, pageIndex = 0, recordIndex = 0, maxRecords=0;
	/**
	 * Character data received since the last end tag; it is cleared at every end tag.
	 */
	private StringBuilder text = new StringBuilder();
	/**
	 * First failure from parsing, emitting or a status message; once set, text, messages and
	 * pushes stop and search or finish rethrows it.
	 */
	private Exception error = null;
	
    /**
     * Lowercased path of an element whose isSuccess attribute is copied onto the current record.
     */
    private String successPath = "";
	private String pendingPrefix = "";
	/**
	 * recordRoot holds the lowercased path of the kept match element; the record stays open while
	 * currentPathLower still starts with it.
	 */
	private String currentPath = "", currentPathLower="", recordRoot = "";
	/**
	 * pendingRecord is set when a record path closes and cleared by the next start tag after it is
	 * emitted.
	 */
	private boolean embedErrors = false, pendingRecord=false, rawNames = false, useSearchId = true;
    private boolean parseSchemaTypes = false;
    /**
     * Definition found from an attribute value of the current record when parseSchemaTypes is on;
     * reset at each new record path.
     */
    private RecordDefinition schemaType = null;
	
	/**
	 * Only prepares the context and options: it enables the response, passes on an optional shared
	 * key index and reads the warnings-as-errors flag, the prefix removal flag and the aggregate
	 * suffix setting.
	 */
	public SearchResponseParser(ConnectionContext connectionContext) throws ConnectorException
	{
		context = connectionContext;

        context.getResponse().setEnabled(true);

		if (context.getObject("sharedkeyindex") != null) {
			context.getResponse().setSharedKeyIndex((HashMap)context.getObject("sharedkeyindex"));
		}

		if (!StringUtils.isEmpty(context.getProperty("countwarningsaserrors"))) {
			countWarningsAsErrors = StringUtils.toBoolean(context.getProperty("countwarningsaserrors"), false);
		}

        if (!StringUtils.isEmpty(context.getProperty("removeprefixesfromexactxml"))) {
            removePrefixes = StringUtils.toBoolean(context.getProperty("removeprefixesfromexactxml"), removePrefixes);
        }

        configureAggregate(context.getConfig());
	}
    
    public void search(String xml, Vector<String> keyPaths) throws ConnectorException
    {
        search(xml, keyPaths, null, true);
    }    

	public void search(String xml, Vector<String> keyPaths, Hashtable<String,String> attributeFilter1) throws ConnectorException
	{
		search(xml, keyPaths, attributeFilter1, true);
	}

    /**
     * Parses a whole document in one call, with the same setup as configure. A record is only
     * emitted when a later start tag arrives, so the last pending record is flushed here after the
     * parse; a stored failure is then rethrown, with non-connector exceptions wrapped under code
     * "500".
     */
    public void search(String xml, Vector<String> keyPaths, Hashtable<String,String> attributeFilter1, boolean workWithXML) throws ConnectorException
    {
        parser = new XmlAttributes();
        parser.setHandler(this);
        records = new Vector<XmlElement>();
        this.pushEnabled = workWithXML;
        this.matchPaths = keyPaths;
        if (this.recordPaths.size() == 0) {
            this.recordPaths = this.matchPaths;
        }
        this.attributeFilter = attributeFilter1;

        this.parser.setHandler(this);

        this.parser.setValidating(false);
        this.parser.setNamespaceAware(false);
        this.parser.setOptions("CacheContent=False");

        this.parser.parse(xml);
        if (pendingRecord)
        {
            // With maxRecords 120, pageIndex 3, pageSize 50 and recordIndex 19, 120 > 119 so the
            // record is emitted; at recordIndex 20 it is not, but recordIndex still advances.
            if (maxRecords <= 0 || (maxRecords > 0 && maxRecords > ((pageIndex -1) * pageSize) + recordIndex))
            {
                emitRecords(records.lastElement());
            }
            recordIndex++;
        }

        if (error != null)
        {
            if (error instanceof ConnectorException) {
                throw (ConnectorException)error;
            }
            else {
                throw new ConnectorException("500", StringUtils.describe(error));
            }
        }
    }

    /**
     * Sets up the same state as search without parsing, for incremental input through feedText or
     * feedChars; finish must be called afterwards to flush the last record and surface failures.
     */
    public void configure(Vector<String> keyPaths, Hashtable<String,String> attributeFilter, boolean push)
    {
        parser = new XmlAttributes();
        parser.setHandler(this);
        records = new Vector<XmlElement>();
        pushEnabled = push;
        matchPaths = keyPaths;
        if (recordPaths.size() == 0) {
            recordPaths = matchPaths;
        }
        this.attributeFilter = attributeFilter;

        this.parser.setHandler(this);

        this.parser.setValidating(false);
        this.parser.setNamespaceAware(false);
        this.parser.setOptions("CacheContent=False");
    }

    /**
     * Needs configure to have run first, since the parser is created there.
     */
    public void feedText(String xml)
    {
        parser.parse(xml);
    }

    public void feedChars(char cbuf[], int start, int len)
    {
        parser.parseChars(cbuf, start, len);
    }

    /**
     * Ends an incremental parse started by configure, flushing the last pending record with the
     * same maxRecords check as search and rethrowing any stored failure.
     */
    public void finish() throws ConnectorException
    {
        if (pendingRecord)
        {
            if (maxRecords <= 0 || (maxRecords > 0 && maxRecords > ((pageIndex -1) * pageSize) + recordIndex))
            {
                emitRecords(records.lastElement());
            }
            recordIndex++;
        }

        if (error != null)
        {
            if (error instanceof ConnectorException) {
                throw (ConnectorException)error;
            }
            else {
                throw new ConnectorException("500", StringUtils.describe(error));
            }
        }

        // If no records were emitted on the first of several pages
        // then we need to know where we are
        if (recordIndex == 0 && buildXmlResponse == false && pageIndex == 1 && totalPages > 1 && !StringUtils.isEmpty(searchId))
        {
            // publishPagingContext runs only when a row is emitted, so when page one of several
            // yields no row the page count and search id are stored under "pageobj" and the page
            // provider is triggered with "2" to continue paging.
            PageProvider pageProvider = (PageProvider)context.getObject("pageprovider");

            // Record page status and state
            PageState pageState = new PageState();
            pageState.totalPages = totalPages;
            pageState.searchId = searchId;

            StateStore store = (StateStore)context.getObject("statestore");
            store.put("pageobj", pageState);

            pageProvider.trigger("2");

        }
    }

	/**
	 * Writes the next page index, total pages and optionally the search id into the context so the
	 * next page can be requested. With maxRecords 0, totalPages 6 and pageIndex 2 the else branch
	 * publishes pageIndex 3; on page 6 nothing is published. With maxRecords 120, pageSize 50 and
	 * totalRecords 300, page 2 publishes 3 because 120 > 100, while page 3 publishes nothing
	 * because 120 is not above 150.
	 */
	private void publishPagingContext() throws ConnectorException
	{
		// Handle paging
		// If MaxRecords >0 and MaxRecords < total records
		//else regular paging
		// Don't do anything if we don't have the right info
		if (totalRecords != 0 && pageSize != 0 && totalPages != 0 && pageIndex != 0
				&& ((useSearchId && !StringUtils.isEmpty(searchId)) || !useSearchId))
		{
			if ((maxRecords > 0 && maxRecords <= totalRecords)
					|| totalPages <= pageIndex)
			{
				if (maxRecords <= totalRecords && maxRecords > (pageIndex * pageSize))
				{
					if (useSearchId) {
						context.setValue("searchId", searchId);
					}
					context.setValue("pageIndex", (pageIndex + 1) + "");
					context.setValue("totalPages", totalPages + "");
				}
			}
			else
			{
				if (useSearchId) {
					context.setValue("searchId", searchId);
				}
				context.setValue("pageIndex", (pageIndex + 1) + "");
				context.setValue("totalPages", totalPages + "");

			}
		}
		// The operation id is published whenever one was read, whether or not paging values are.
		if (!StringUtils.isEmpty(operationId)) {
			context.setValue("operationid", operationId);
		}
	}

	// Start of parser overrides
	@Override
	public void onEntityStart(String s) {
	}

	@Override
	public void onEntityEnd(String s) {
	}

	@Override
	public void onWarning(int i, String s) {
	}

	@Override
	public void onInstruction(String s, String[] strings) {
	}

	@Override
	public void onComment(String s) {
	}

	@Override
	public void onCdataStart(String s) {
	}

	@Override
	public void onCdataEnd(String s) {
	}

	@Override
	public void onProcessingInstruction(String s, String s1) {
	}

	@Override
	public void onPrefixEnd(String s, String s1) {
	}

	@Override
	public void startElement(String prefix, String name, String raw, boolean flag1)
    {
		// A start tag after a closed record path means that record is complete, so it is emitted
		// before the path or record list change; this is why search and finish flush the final
		// record themselves.
		if (pendingRecord)
		{
            if (maxRecords <= 0 || (maxRecords > 0 && maxRecords > ((pageIndex -1) * pageSize) + recordIndex))
            {
                emitRecords(records.lastElement());
            }
            recordIndex++;

			pendingRecord = false;
		}

        XmlElement record = null;

        // The local name comes from the raw tag, not the prefix argument: raw "ns:record" under
        // "/Envelope/Body" gives "/Envelope/Body/record" and "/envelope/body/record".
        name = stripPrefix(raw);
		currentPath += ("/" + name);
        currentPathLower += ("/" + name.toLowerCase());

        // Handle record paths
		if (recordPaths.contains(currentPathLower))
        {
			// A container is added on every record path entry, even when the attribute filter
			// later rejects the element; such containers stay empty.
			records.add(new XmlElement());
            // Reset schema just in case we have one
            schemaType = null;
		}
		
		if (inRecord == false)
        {
            if (matchPaths.contains(currentPathLower))
            {
				boolean keepOtherwise = true;
				
				// Determine whether we care (attribute filter)
				if (attributeFilter != null)
                {
                    // Each filter key must appear as an attribute, compared ignoring case, with an
                    // exactly equal value; with filter {type="x"}, Type="x" keeps the element,
                    // while Type="y" or no such attribute rejects it.
                    Enumeration keys = attributeFilter.keys();
                    while (keys.hasMoreElements())
                    {
                        String key = (String)keys.nextElement();
                        String val = (String)attributeFilter.get(key);

                        keepOtherwise = false;
                        for (int i = 0, n = parser.getAttributeCount(); i < n; i++)
                        {
                            if (key.equalsIgnoreCase(parser.getAttributeName(i)))
                            {
								if (val.equals(parser.getAttributeValue(i)))
                                {
                                    keepOtherwise = true;
                                }
                                break;
                            }
                        }
                        if (keepOtherwise == false)
                        {
                            break;
                        }
                    }
                }
					
				// If so start the record
				if (keepOtherwise)
                {
					// The kept match element becomes the root of the last container, which gets
					// its name and prefix here and its attributes below.
					inRecord = true;
					recordRoot = currentPathLower;
					record = records.lastElement();
					record.name = name;
					record.prefix = getPrefix(raw);
				}
			}
            // Handle the success flag
            else if (successPath.equals(currentPathLower))
            {
				// The attribute name is compared case-sensitively and stored under "issuccess" on
				// the last container, only when a container exists.
				for (int i = 0; i < parser.getAttributeCount(); i++)
				{
					if (parser.getAttributeName(i).equals("isSuccess") && !records.isEmpty())
                    {
                        records.lastElement().attributes.put("issuccess", parser.getAttributeValue(i));
                        break;
					}
				}
			}
		}
        
        // If we're in a relevant record ... do some processing
		if (inRecord)
        {
            // Attach a new child to the parent of the current element
            if (record == null)
            {
                // The parent paths are the current paths without "/" + name; findParentElement
                // follows the last record's chain of last children down to them and the new child
                // is appended there.
                XmlElement parentElement = findParentElement(currentPathLower.substring(0, currentPathLower.length() - name.length() - 1),
                        currentPath.substring(0, currentPath.length() - name.length() - 1));

                XmlElement child = new XmlElement();
                child.name = name;
                child.prefix = getPrefix(raw);
                parentElement.children.add(child);
                record = child;
            }

            int n = parser.getAttributeCount();
            if (n > 0)
            {
                for (int i = 0; i < n; i++)
                {
                    // Namespace declarations are not stored as attributes.
                    if (!parser.getAttributePrefix(i).equals("xmlns"))
                    {
                        String key = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        record.attributes.put(key, value);

                        if (rawNames) {
                            record.attributePrefixes.put(key, parser.getAttributePrefix(i));
                        }

                        // Attempt to determine the use of a schema
                        if (parseSchemaTypes && schemaType == null)
                        {
                            try {
                                schemaType = NetSuiteRequestBuilder.findTableDefinition(value.substring(value.indexOf(':')+1), context.getProperty("nsversion"), false);
                            }
                            catch (Exception e) {
                                // Ignore
                            }
                        }

                    }
                }
            }
		}

		// Extract messages/errors
		if (error == null && (messagePaths.contains(currentPathLower) || currentPathLower.endsWith("/status/statusdetail")))
        {
			if (error == null)
            {
				XmlElement msg = new XmlElement();
				String msgType = "WARN";

				int n = parser.getAttributeCount();

				for (int i = 0; i < n; i++)
                {
					if (parser.getAttributeName(i).equals("type"))
                    {
						msgType = parser.getAttributeValue(i);
						break;
					}
				}

				msg.name = msgType;
				messages.add(msg);

			}
			return;
		}
	
	}

	
	@Override
	public void endElement(String prefix, String localName, String raw, boolean flag1) {
		String name = stripPrefix(raw);

        if (error == null)
        {
            // Paging values come from direct children of resultRootPath, checked while the path
            // still ends with the closing element, e.g.
            // "/envelope/body/searchresponse/searchresult/totalrecords" with the default root.
            if (currentPathLower.equals(resultRootPath + "searchid")) {
                searchId = text.toString();
            }
            else if (currentPathLower.equals(resultRootPath + "totalrecords")) {
                totalRecords = Integer.parseInt(text.toString());
            }
            else if (currentPathLower.equals(resultRootPath + "pagesize")) {
                pageSize = Integer.parseInt(text.toString());
            }
            else if (currentPathLower.equals(resultRootPath + "totalpages")) {
                totalPages = Integer.parseInt(text.toString());
            }
            else if (currentPathLower.equals(resultRootPath + "pageindex")) {
                pageIndex = Integer.parseInt(text.toString());
            }
            else if (currentPathLower.equals(resultRootPath + "operationid")) {
				operationId = text.toString();
            }

            // findParentElement on the full path reaches the element being closed when it lies on
            // the last record's chain of last children, and the text is stored on it.
            if (inRecord && text != null && text.length() > 0)
            {
                findParentElement(currentPathLower, currentPath).text = text.toString();
            }

            // A closing record path becomes pending when its record was kept, or when it is only a
            // record path and not a match path; a rejected match element is never marked, so its
            // empty container is not emitted.
            if (recordPaths.contains(currentPathLower) && (inRecord || !matchPaths.contains(currentPathLower)))
            {
                pendingRecord = true;
            }
        }
   	
		// Remove the last '/xx...'
		currentPath = currentPath.substring(0, currentPath.lastIndexOf('/'));
		// From here on the path is the parent's, so the checks below look at the element enclosing
		// the one just closed, e.g. closing ".../status/statusdetail/message" tests
		// ".../status/statusdetail".
		currentPathLower = currentPathLower.substring(0, currentPathLower.lastIndexOf('/'));

		// Handle errors
		if (error == null && (messagePaths.contains(currentPathLower) || currentPathLower.endsWith("/status/statusdetail")) && text.length() > 0)
        {
			if (error == null)
            {
				XmlElement msg = null;

                // Outside embed mode the last collected message is reused so its type decides; in
                // embed mode a new element is made for each child.
                if (messages.size() > 0 && !embedErrors) {
                    msg = messages.lastElement();
                }
                else {
					msg = new XmlElement();
				}

				// Couple of other tags of interest in here too
				if (name.equals("message"))
                {
					// The message text is written to the last collected message in both modes; in
					// embed mode that same entry is then renamed "ErrorMessage" and attached to
					// the last record, and a "code" child attaches a new "ErrorCode" element.
					msg = messages.lastElement();
                    msg.text = StringUtils.normalize(text.toString());
				}

				if (embedErrors)
                {
                    if (name.equals("message"))
                    {
                        msg.name = "ErrorMessage";
                        msg.text = StringUtils.normalize(text.toString());
                        records.lastElement().children.add(msg);
                    }
                    else if (name.equals("code"))
                    {
                        msg.name = "ErrorCode";
                        msg.text = StringUtils.normalize(text.toString());
                        records.lastElement().children.add(msg);
                    }
				}
                else
                {
                    if (name.equals("message"))
                    {
                        // Outside embed mode an "ERROR" message, or a "WARN" one when
                        // countWarningsAsErrors is set, becomes a SearchException that stops
                        // further output and is rethrown at the end.
                        if (msg.name.equals("ERROR") || (countWarningsAsErrors && msg.name.equals("WARN")))
                        {
                            error = new SearchException(StringUtils.normalize(msg.text));
                        }
                    }
                }
			}
		}
		
		text.delete(0, text.length());

        // Once the parent path no longer starts with recordRoot the record is closed: with
        // recordRoot "/a/b/record", closing "record" leaves "/a/b" and ends it.
        if (inRecord && !currentPathLower.startsWith(recordRoot))
        {
            recordRoot = "";
            inRecord = false;
        }
	}

	@Override
	public void characters(String s)
    {
        // Text can arrive in several calls for one element and is joined until the next end tag.
        if (error == null && text != null)
        {
            text.append(s);
        }
    }


	// End of parser overrides


	private String stripPrefix(String name)
	{
		// "ns:record" gives "record"; a name without a colon is returned unchanged.
		if (name.indexOf(':') != -1)
        {
			return name.substring(name.indexOf(':') + 1);
		}

		return name;
	}

	private String getPrefix(String name)
	{
		// "ns:record" gives "ns"; without a colon the result is "".
		if (name.indexOf(':') != -1)
        {
			return name.substring(0, name.indexOf(':'));
		}
		return "";
	}
	
	/**
	 * Takes the first match path that is a strict prefix of the lowercased path, splits the rest
	 * of the original-case path at "/", and walks down from the last record through last children
	 * while the names agree, stopping at the first mismatch. With match "/r/record" and path
	 * "/r/Record/fields/name", the names are "fields" and "name"; a path equal to a match path
	 * returns the record root itself.
	 */
	private XmlElement findParentElement(String path, String path2)
	{
		String[] matchParent = null;
       	int n = matchPaths.size();

        matchParent = new String[]{};
        for (int i = 0; i < n; i++)
        {
            String match = (String)matchPaths.elementAt(i);

            if (path.startsWith(match) && match.length() < path.length())
            {
                matchParent = StringUtils.split(path2.substring(match.length() + 1), "/");
                break;
            }
        }

   		XmlElement parent = null;

   		if (records.size() > 0) {
   			parent = records.lastElement();
   		}

        // Only last children are examined, so nodes always attach to the most recently opened
        // branch, which matches document order.
        for (int i = 0; i < matchParent.length && parent.children.size() > 0; i++)
        {
            XmlElement dbElem = (XmlElement)parent.children.lastElement();
            if (dbElem.name.equals(matchParent[i])) {
                parent = dbElem;
            }
            else {
                break;
            }
        }

		return parent;		
	}

	/**
	 * Returns a new Vector holding the same XmlElement objects, including empty containers of
	 * rejected matches.
	 */
	public Vector getRecords()
    {
		Vector records2 = new Vector(records.size());
		
		for(XmlElement record: records)
        {
			records2.add((XmlElement)record);
		}
		
		return records2;
	}

	public void setStatusPaths(Vector<String> messagePaths1)
	{
		// Paths must be lowercase to match currentPathLower.
		messagePaths = messagePaths1;
	}	
	
	public void setRecordPaths(Vector<String> recordPaths)
	{
		// Must be set before search or configure, otherwise those replace an empty list with the
		// match paths; paths must be lowercase.
		this.recordPaths = recordPaths;
	}	
	
	public void setEmbedErrors(boolean embedErrors1)
	{
		embedErrors = embedErrors1;
	}

	public void setBuildXmlResponse(boolean buildXmlResponse1)
	{
		// When set and no selected child is found, each record is pushed as a single "ResponseXML"
		// field; it also suppresses the first-page handoff in finish.
		buildXmlResponse = buildXmlResponse1;
	}

    public void setMaxRecords(int maxRecords)
    {
        // Zero or less means no limit in the emission check and in publishPagingContext.
        this.maxRecords = maxRecords;
    }

    public void setResultRootPath(String resultRootPath) {
        // Must be lowercase and end with "/".
        this.resultRootPath = resultRootPath;
    }

    public void setFieldPrefix(String fieldPrefix) {
        // Used by appendColumns in wrapper tags of keys without an underscore, e.g.
        // "<Sales_Lines>" for prefix "Sales".
        this.fieldPrefix = fieldPrefix;
    }

    public void setUseSearchId(boolean useSearchId)
	{
		// When false, paging values are published even without a search id, and the search id is
		// not set.
		this.useSearchId = useSearchId;
	}
	
	public void setRawNames(boolean rawNames)
	{
		// Keeps names uncapitalized, records attribute prefixes and makes list elements serialize
		// through appendXml.
		this.rawNames = rawNames;
	}

    public void setParseSchemaTypes(boolean parse) {
        // Enables the table definition lookup in startElement and attribute output in appendXml.
        parseSchemaTypes = parse;
    }

    // <editor-fold defaultstate="collapsed" desc="helper methods">

    private void emitRecords(XmlElement emitRecord)
    {
        // With a child named selectName, each entry of that child becomes its own row; otherwise
        // buildXmlResponse writes one XML field row; a missing selected child writes no row; the
        // default is one flattened row. Exceptions are stored in error, which stops later pushes.
        if (pushEnabled)
        {
            try
            {
                // Don't push anything if there was a problem
                if (error == null)
                {
                    int selectedTable = -1;

                    // If a select name is set, find the child table of that name
                    // and push each record of that table as a separate result
                    if (!StringUtils.isEmpty(selectName))
                    {
                        for (int i = 0; i < emitRecord.children.size(); i++)
                        {
                            if (emitRecord.children.elementAt(i).name.equals(selectName))
                            {
                                selectedTable = i;
                                break;
                            }
                        }
                    }

                    if (selectedTable >= 0)
                    {
                        XmlElement selectedElement = (XmlElement)emitRecord.children.elementAt(selectedTable);

                        if (schemaType != null) {
                            // schemaType is narrowed to the selected child's definition; it is
                            // reset at the next record path.
                            schemaType = NetSuiteRequestBuilder.findChildField(schemaType, selectedElement.name);
                        }

                        for (int k = 0; k < selectedElement.children.size(); k++)
                        {
                            // Each entry under the selected child yields a row that repeats the
                            // record's attributes and other children.
                            emitNestedRecord(emitRecord, selectedTable, k);
                        }
                    }
                    else if (buildXmlResponse)
                    {
                        StringBuilder xml = new StringBuilder();
                        // The root's own tag and attributes are written only when parseSchemaTypes
                        // is set; its children are always written with tags.
                        appendXml(emitRecord, xml, "", parseSchemaTypes, true, false, schemaType);
                        pushField("ResponseXML", xml.toString(), 0);
                        context.setValue("totalrecords", "" + totalRecords);
                        publishPagingContext();
                        context.endRow();
                    }
                    else if (!StringUtils.isEmpty(selectName))
                    {
                        // Didn't find the table they were looking for
                        // Change the stored record count
                        recordIndex--;
                    }
                    else
                    {
                        emitNestedRecord(emitRecord, -1, -1);
                    }
                }
            }
            catch (Exception e)
            {
                this.error = e;
            }
        }
    }

    private void emitNestedRecord(XmlElement emitRecord, int i, int k) throws ConnectorException
    {
        // Writes one row: record attributes go to context values named "searchRow_<attr>" for a
        // "record" element or "<name>_<attr>" otherwise, then each child as an XML list field or
        // flattened fields, then total records, paging values and endRow.
        Hashtable indexCounts = new Hashtable();

        Enumeration keys = emitRecord.attributes.keys();
        while (keys.hasMoreElements())
        {
            String key = stripPrefix((String)keys.nextElement());
            String value = (String)emitRecord.attributes.get(key);

            if (StringUtils.equalsIgnoreCase(emitRecord.name, "record"))
            {
                context.setValue("searchRow_" + key, value);
            }
            else
            {
                context.setValue(stripPrefix(emitRecord.name) + "_" + key, value);
            }
        }

        int nkids = emitRecord.children.size();

        for (int j = 0; j < nkids; j++)
        {
            XmlElement rowElem = (XmlElement)emitRecord.children.elementAt(j);
            // When j equals i the row uses the k-th entry of the selected child; with i = -1 no
            // child is replaced.
            XmlElement record = (i == j) ? rowElem.children.elementAt(k) : rowElem;

            if (listElements.contains(record.name.toLowerCase()))
            {
                StringBuilder flatXml = new StringBuilder();

                if (rawNames) {
                    appendXml(record, flatXml, "            ", parseSchemaTypes, removePrefixes, true, schemaType != null ? NetSuiteRequestBuilder.findChildField(schemaType, record.name) : null);
                }
                else if (record.name.equals("customFieldList")) {
                    // A "customFieldList" child is written with appendFlat instead of
                    // appendColumns.
                    appendFlat(record, flatXml, "", "", new Hashtable(), false);
                }
                else {
                    appendColumns(record, flatXml, "", "", "", new Hashtable(), true, stripPrefix(record.name));
                }

                pushField(record.name, flatXml.toString(), 0);
            }
            else
            {
                // Selected entries get selectName + "_" as prefix, so selectName "lines" and entry
                // "item" gives fields starting "lines_Item".
                flattenRecord(record, new Hashtable(),
                        j == i ? selectName + "_" : "", indexCounts);
            }
        }

        context.setValue("totalrecords", "" + totalRecords);
        publishPagingContext();
        context.endRow();
    }
        
	/**
	 * Writes the element and its descendants as XML text, children on new lines indented two more
	 * spaces; a leaf writes its escaped text and closing tag right after the opening tag. The
	 * definition is narrowed per child name and adds a type attribute where its prefix is "xsd".
	 */
	private void appendXml(XmlElement elem, StringBuilder xml, String indent, boolean inclAttributes,
                                  boolean removePrefixes, boolean addBreaks, RecordDefinition field)
	{
        String attrString = "";
        if (elem.attributes.size() > 0 && inclAttributes)
        {
            Enumeration keys = elem.attributes.keys();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                String val = (String)elem.attributes.get(key);
                String namespace = elem.attributePrefixes.get(key);

                // attributePrefixes are only filled when rawNames is set, so otherwise attributes
                // are written without prefixes.
                attrString += " " + ((removePrefixes||StringUtils.isEmpty(namespace)) ? "" : namespace+":") + key + "=\"" + StringUtils.escapeXml(val) + "\"";
            }
        }

        if (field != null && field.typePrefix.equals("xsd"))
        {
            attrString += " " + (removePrefixes ? "" : field.typePrefix+":") + "type" + "=\"" + field.typeName + "\"";
        }

        String prefixStr = (!removePrefixes && !StringUtils.isEmpty(elem.prefix)) ? elem.prefix + ":" : "";

        if (inclAttributes) {
		    xml.append((addBreaks ? indent : "") + "<" + prefixStr + elem.name + attrString + ">");
        }

        int size = elem.children.size();
		if (elem.children.size() > 0)
        {

			for(int i = 0; i < size; i++)
            {
				xml.append("\r\n");
				XmlElement kid = (XmlElement)elem.children.get(i);
				// Descendants always get their tags, even when the root's tag was skipped.
				appendXml(kid, xml, "  " + indent, true, removePrefixes, addBreaks,
                        field != null ? NetSuiteRequestBuilder.findChildField(field, kid.name) : null);
			}

            if (addBreaks) {
				xml.append("\r\n");
			}

            if (inclAttributes) {
                xml.append((addBreaks ? indent : "") + "</" + prefixStr + elem.name + ">");
            }
        }
		else if (inclAttributes)
        {
            xml.append((StringUtils.isEmpty(elem.text) ? "" : StringUtils.escapeXml(elem.text)) + "</" + prefixStr + elem.name + ">");
		}
	}

    /**
     * Read from configuration in the constructor; decides whether prefixes are dropped when list
     * elements are written through appendXml.
     */
    private boolean removePrefixes = false;

	/**
	 * Turns a subtree into indexed fields named by capitalized names joined with "_": <Amount
	 * currency="x">5</Amount> at the top gives "amount"=5 and "amount_currency"=x after pushField
	 * lowercases them. nextIndex sets the index, so under "Items" a second "Item" gets index 1
	 * where the first had 0.
	 */
	private void flattenRecord(XmlElement record, Hashtable otherAttribs, String prefix, Hashtable indexes) throws ConnectorException
	{
		String newPrefix = capitalize(stripPrefix(record.name));

		int index = nextIndex(indexes, prefix, newPrefix, true);

		prefix += newPrefix;		
		
		Hashtable otherAttribs2 = (Hashtable)otherAttribs.clone();
		Hashtable otherAttribs3 = new Hashtable();
		
		// Process any attributes first so that we can
		// propagate them to other keys on the chain

        Enumeration otherAttribKeys = record.attributes.keys();
        while (otherAttribKeys.hasMoreElements())
        {
            String otherKey = (String)otherAttribKeys.nextElement();
            String otherVal = (String)record.attributes.get(otherKey);
            // Own attributes are collected first so they can be pushed with each leaf and repeated
            // on rows produced by nested children.
            otherAttribs3.put(prefix + "_" + stripPrefix(otherKey), otherVal);
        }

		// Now work with the text value (if one found) or nested kids
		if (record.children.size() == 0)
        {
			// A leaf pushes its text, then inherited attributes, then its own, all at the same
			// index.
			pushField(prefix, record.text, index);
			
			// Push the inherited attributes and then our own
            Enumeration otherAttribKeys2 = otherAttribs2.keys();
            while (otherAttribKeys2.hasMoreElements())
            {
                String otherKey = (String)otherAttribKeys2.nextElement();
                String otherVal = (String)otherAttribs2.get(otherKey);
                pushField(otherKey, otherVal, index);
            }

            Enumeration otherAttribKeys3 = otherAttribs3.keys();
            while (otherAttribKeys3.hasMoreElements())
            {
                String otherKey = (String)otherAttribKeys3.nextElement();
                String otherVal = (String)otherAttribs3.get(otherKey);
                pushField(otherKey, otherVal, index);
            }
		}
		else
        {
			String lowerPrefix = prefix.toLowerCase();
			
			int length = record.children.size();
			
			for (int i = 0; i < length; i++)
            {
				XmlElement kid = (XmlElement)record.children.elementAt(i);
				
				// Determine whether we handle lists differently
				if (listElements.contains(lowerPrefix + "_" + kid.name.toLowerCase()))
                {
					StringBuilder kidValue = new StringBuilder();

					// With rawNames the child is written as XML and its index advanced; otherwise
					// appendFlat writes it and the index key "<prefix>_<Child>" is created below
					// if missing.
					if (rawNames)
                    {
                        appendXml(kid, kidValue, "            ", parseSchemaTypes, removePrefixes, true,
                                schemaType != null ? NetSuiteRequestBuilder.findChildField(schemaType, kid.name) : null);

						nextIndex(indexes, prefix, capitalize(kid.name), true);
                    }
                    else {
                        appendFlat(kid, kidValue, "", prefix + "_", indexes, true);
                    }

					if (!indexes.containsKey(prefix + "_" + capitalize(kid.name)))
                    {
						nextIndex(indexes, prefix, capitalize(kid.name), true);
					}
					
					int index2 = ((Integer)indexes.get(prefix + "_" + capitalize(kid.name))).intValue();
					pushField(prefix + "_" + kid.name, kidValue.toString(), index2);
				}
                else
                {
					// Nested children inherit this element's own attributes; when the child has
					// children, those attributes are pushed again at this element's index.
					flattenRecord(kid, otherAttribs3, prefix + "_", indexes);
					if (kid.children.size() > 0)
                    {
						// OK Need to check that that the same other attributes
						// are pushed into each propagated row
                        Enumeration otherKeys2 = otherAttribs3.keys();
                        while (otherKeys2.hasMoreElements())
                        {
                            String okey = (String)otherKeys2.nextElement();
                            String oval = (String)otherAttribs3.get(okey);
                            pushField(okey, oval, index);
                        }
					}
				}
			}
		}
		
	}

	/**
	 * Writes the element as XML with capitalized tag and attribute names; the tag gets
	 * aggregateSuffix when the prefixed name is a list element, so "itemList" under prefix
	 * "Record_" becomes "ItemListAggregate" when "record_itemlist" is listed.
	 */
	private void appendFlat(XmlElement elem, StringBuilder xml, String indent, String prefix, Hashtable indexes, boolean firstCall) throws ConnectorException
	{
		// Write the element and its children as nested XML
		String key = capitalize(stripPrefix(elem.name));
		prefix += key;
		
		if (listElements.contains(prefix.toLowerCase()))
        {
			key += aggregateSuffix;
		}
		
		Enumeration keys = elem.attributes.keys();

        xml.append(indent + "<" + key);

		while (keys.hasMoreElements()) {
			String tmpKey = (String)keys.nextElement();
			String tmpVal = (String)elem.attributes.get(tmpKey);
			xml.append(" " + capitalize(tmpKey) + "=\"" + StringUtils.escapeXml(tmpVal) + "\"");
		}
		
		xml.append(">");
		
		int size = elem.children.size();
		
		if (size == 0)
        {			
			if (!StringUtils.isEmpty(elem.text)) {
				xml.append(StringUtils.escapeXml(elem.text));
			}
			xml.append("</" + key + ">");
		}
		else
        {
			for(int i = 0; i < size; i++)
            {
				xml.append("\r\n");
				appendFlat((XmlElement)elem.children.elementAt(i), xml, "  " + indent, prefix + "_", indexes, false);
			}
			xml.append("\r\n" + indent +"</" + key + ">");		
		}
	
	}

    /**
     * Writes the element as column XML: each non-empty attribute becomes a "<parentName>_<Attr>"
     * element, and a wrapper tag named from rootName is written for "Row" elements, list elements
     * or elements with text. Children recurse as list fields, rows, flat XML or further columns.
     */
    private void appendColumns(XmlElement elem, StringBuilder xml, String indent, String prefix, String parentName,
                                      Hashtable indexes, boolean lastCall, String rootName) throws ConnectorException
	{
		// Write attributes and children as column elements
		String key = prefix+ capitalize(stripPrefix(elem.name));

        // Row entries do not add their own name to parentName, so their columns stay named after
        // the list.
        if (!rootName.equals("Row")) {
            parentName += capitalize(stripPrefix(elem.name));
        }
	
		Enumeration keys = elem.attributes.keys();

		// Add any fields
		while(keys.hasMoreElements())
		{
			String key2 = (String)keys.nextElement();
			String val = (String)elem.attributes.get(key2);

			if (!StringUtils.isEmpty(val)) {
				xml.append(indent + "<" + parentName + "_" + capitalize(key2) + ">" + StringUtils.escapeXml(val) + "</" + parentName + "_" + capitalize(key2) + ">\r\n");
			}
		}
		
		// Add any elements
		boolean hasRecords = false;
		
		// Check whether we've got something to push or sub-records to propagate
		if (rootName.equals("Row") || listElements.contains(key.toLowerCase()) || !StringUtils.isEmpty(elem.text))
        {
			// fieldPrefix applies only to keys without "_", i.e. the top-level element.
			if (key.indexOf('_') != -1 || StringUtils.isEmpty(fieldPrefix))
            {
				xml.append(indent + "<" + capitalize(rootName) + ">");
			}
            else {
				xml.append(indent + "<" + fieldPrefix + "_" + capitalize(rootName) + ">");
			}
			hasRecords = true;
		}
		
		int size = elem.children.size();
		
		if (size == 0)
        {			
			if (hasRecords)
            {
				if (!StringUtils.isEmpty(elem.text)) {
					xml.append(StringUtils.escapeXml(elem.text));
				}

                xml.append("</" + ((key.indexOf('_') != -1 || StringUtils.isEmpty(fieldPrefix)) ? "" : fieldPrefix + "_") + capitalize(rootName) + ">");
			}
		}			
		else
        {
			for(int i = 0; i < size; i++)
            {
				// Row and list wrappers put each child on a new line indented two more spaces,
				// undone after the child.
				if ((rootName.equals("Row") || listElements.contains(key.toLowerCase())) && StringUtils.isEmpty(elem.text))
                {
					xml.append("\r\n");
					indent += "  ";
				}

				XmlElement kid = (XmlElement)elem.children.elementAt(i);
				// lastCall is true only at the top level; there a listed grandchild is pushed as
				// its own field and also written inline.
				if (lastCall && listElements.contains(key.toLowerCase() + "_" + kid.name.toLowerCase()))
                {
					StringBuilder value = new StringBuilder();
					appendFlat(kid, value, "", key + "_", indexes, true);

					int index = nextIndex(indexes, key, capitalize(kid.name), true);

					pushField(key + "_" + kid.name, value.toString(), index);
					appendFlat(kid, xml, indent, key + "_", indexes, false);
				}
                else if (listElements.contains(key.toLowerCase()))
                {
					// Entries of a list element are wrapped as "Row" elements.
					appendColumns(kid, xml, indent, key + "_", parentName, new Hashtable(), false, "Row");
				}
                else if (listElements.contains(key.toLowerCase() + "_" + kid.name.toLowerCase()))
                {
                    // We'll leave things flat as the parent element is important to this key
                    appendFlat(kid, xml, indent, key + "_", indexes, false);
                }
                else {
					// Other children recurse with parentName extended by "_" and their own name.
					appendColumns(kid, xml, indent, key + "_", parentName + "_", new Hashtable(), false, parentName + "_" + capitalize(stripPrefix(kid.name)));					
				}

				if ((rootName.equals("Row") || listElements.contains(key.toLowerCase())) && StringUtils.isEmpty(elem.text))
                {
					indent =  indent.substring(0, indent.length() - 2);
				}


			}		
			if ((rootName.equals("Row") || listElements.contains(key.toLowerCase())) && StringUtils.isEmpty(elem.text))
            {
				if (key.indexOf('_') != -1 || StringUtils.isEmpty(fieldPrefix))
                {
					xml.append("\r\n" + indent +"</" + capitalize(rootName) + ">");
				}
                else {
					xml.append("\r\n" + indent +"</" + fieldPrefix + "_" + capitalize(rootName) + ">");
				}
			}
		}

	}
	
	/**
	 * Returns the larger of the parent's stored index and one past the stored "<prefix>_<key>"
	 * index, stores it and raises the parent's index. For prefix "Items_" and key "Item", with
	 * "Items"=0 and "Items_Item"=0, the result is 1 and "Items" becomes 1. With an empty prefix
	 * the index stays 0, except repeated "ErrorMessage" or "ErrorCode" keys, which count up.
	 */
	private int nextIndex(Hashtable indexes, String prefix, String key, boolean cascade)
	{
		int index = 0;

		if (prefix.length() > 0 && prefix.endsWith("_")) {
			prefix = prefix.substring(0, prefix.length() - 1);
		}

		// Handled the highest level index
		if (indexes.containsKey(prefix))
        {
			index = ((Integer)indexes.get(prefix)).intValue();
		}

		if (indexes.containsKey(prefix + "_" + key) )
        {
			int maxIndex = ((Integer)indexes.get(prefix + "_" + key)).intValue() + 1;
			if (maxIndex > index)
            {
				index = maxIndex;
			}
		}

		if (!prefix.equals(""))
        {			
			indexes.put(prefix + "_" + key, new Integer(index));
			
			if (cascade) {
				propagateIndex(indexes, prefix, index);
			}
		}
		else if ((key.equals("ErrorMessage") || key.equals("ErrorCode")) && indexes.containsKey(key))
        {
			index = ((Integer)indexes.get(key)).intValue() + 1;
			indexes.put(key, new Integer(index));
		}
		else {
			indexes.put(key, new Integer(index));
		}
		
		return index;
	}
	
	private void propagateIndex(Hashtable indexes, String key, int index)
	{
		// Only raises existing entries: for "A_B" it updates "A" and then "A_B", and an index
		// never goes down.
		if (indexes.containsKey(key))
        {			
			if (key.indexOf('_') > 0)
            {
				propagateIndex(indexes, key.substring(0, key.indexOf('_')), index);
			}

			if (index > ((Integer)indexes.get(key)).intValue())
            {
				indexes.put(key, new Integer(index));
			}
		}
	}
	
	private void pushField(String name, String value, int index)
	{
        // Null values are skipped; the name loses its prefix and is lowercased, so
        // "Amount_Currency" is added as "amount_currency", and exceptions are stored in error.
        if (pushEnabled)
        {
            try
            {
                if (this.error == null && value != null)
                {
                    value = StringUtils.normalize(value);
                    name = stripPrefix(name).toLowerCase();
                    context.addField(name, value, index);
                }
            }
            catch (Exception e)
            {
                this.error = e;
            }
        }
	}

	public void setListElements(Vector<String> listElements)
	{
		// Names are stored lowercased to match the lowercased keys they are checked against.
		this.listElements.clear();

        int size = listElements.size();
        for (int i = 0; i < size; i++)
        {
            this.listElements.add(((String)listElements.elementAt(i)).toLowerCase());
        }
	}

	public void setSelectName(String selectName) {
		// Names the child whose entries each become a separate row in emitRecords.
		this.selectName = selectName;
	}

	private String capitalize(String name)
	{
		// "itemList" becomes "ItemList"; names are left as is when rawNames is set or the name is
		// empty.
		if (!rawNames && name.length() > 0) {
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
		}

		return name;
	}

    public void configureAggregate(ConfigSource props) throws ConnectorException
    {
        // When the option is present, true keeps "Aggregate" and false removes the suffix; when
        // absent the current suffix stays.
        if (!StringUtils.isEmpty(props.getValue("useaggregatepostfix")))
        {
            boolean useAggregatePostfix = StringUtils.toBoolean(props.getValue("useaggregatepostfix"), true);
            if (useAggregatePostfix) {
                aggregateSuffix = "Aggregate";
            }
            else {
                aggregateSuffix = "";
            }
        }

    }

	public void setSuccessPath(String successPath) {
		// Must be lowercase to match currentPathLower.
		this.successPath = successPath;
	}

    /**
     * Accepts a value and does nothing with it.
     */
    public void ignoreValue(String text)
    {
    }

    // </editor-fold>
}
