/*
 * Applies an UPDATE whose target is a child table by turning each source row into records and
 * sending them through a synchronous or asynchronous request processor. `execute` checks the
 * request, loads the table definition and settings, and gathers source rows either from a built
 * search or from the rows of an UPDATE ... SELECT. It then takes one of two paths: custom tables
 * that have no list name go straight to `buildInsertRecords`. All other tables are assembled
 * through list merging (`applyResultValues`) or aggregate building and are then handed to
 * `buildRecordsXml`. Records that come back through `addRecord` collect in `recordList`, which
 * `writeResults` sends to the result writer only when there is no SELECT source.
 */
package MivoVel;

import java.util.Hashtable;
import java.util.Vector;

public class ChildTableUpdater extends NetSuiteRequestBuilder implements
    RecordListener, Describable {

  /**
   * Kept so that `writeResults`, which takes no arguments, can set attributes and write rows on
   * the same context that `execute` received.
   */
  private ConnectionContext request;

	@Override
	public String describe() {
		return "";
	}

  @Override
  public void execute(ConnectionContext request) throws ConnectorException {
    // Stored before anything else so the field is set even if a later step throws; `writeResults`
    // depends on it.
    this.request = request;

    this.initialize(request);

    // Only UPDATE requests get past this point; any other type fails with code "500" and the SQL
    // text in the message.
    if (this.query.getRequestType() != RequestType.UPDATE)
    {
      throw JapaneseMessages.createException("500",
          "Unsupported request: {0}.", new Object[] { this.query.getSql() });
    }
    // The comparison ignores case, so "address" and "ADDRESS" are rejected as well.
    if (StringUtils.equalsIgnoreCase("Address",
        this.query.getTable().getName()))
    {
            throw JapaneseMessages
                .createException(
                    "500",
                    "Address is not available for insert/update/delete operations. Use the appropriate child tables such as Customer_addressbookList to insert/update/delete addressses.",
                    new Object[] { this.query.getSql() });
    }
    // Async mode is used only when the update takes its rows from a SELECT and the
    // UseAsyncServices property is non-empty. A plain UPDATE without a SELECT stays synchronous
    // whatever the property says, and a value that `toBoolean` cannot read falls back to false.
    boolean useAsync = false;
    RecordListener crl = null;
    if (this.query.getSource().getSelect() != null
        && !StringUtils.isNullOrEmpty(this.connection.getProperty("UseAsyncServices"))) {
      useAsync = StringUtils.toBoolean(this.connection.getProperty("UseAsyncServices"), false);
    }
    if (useAsync) {
      crl = new AsyncRequestProcessor();
    } else {
      crl = new SyncRequestProcessor();
    }
    // The definition is fetched with the "connection" attribute of the request; the search branch
    // below fetches it again through `this.connection`.
    ServiceEndpoint td = ConnectionSetup
        .getTableDefinition((ConfigProperties)request.getAttribute("connection"), null, null,
            this.query.getTable().getName(), true, true);

    String tableName = td.getPrefix();
    // The error message names the prefix from the definition, not the name the query used.
    if (td.isOptional()) {
      throw JapaneseMessages
          .createException(
              "500",
              "The table {0} is currently marked as hidden. To display child tables, set the IncludeChildTables connection property to True.",
              new Object[] { tableName });
    }
    Hashtable typeRefs = new Hashtable();
    // The internal id is read only for custom tables; for other tables it stays empty.
    boolean isCustom = StringUtils.toBoolean(td.findOption("other:iscustomtable"), false);
    String internalId = "";
    if (isCustom)
    {
      internalId = StringUtils.valueOrDefault(
          td.findOption("other:internalid"), "");
    }

    Vector<FieldDefinition> aggregateRefs = new Vector<FieldDefinition>();
    Vector<String> keyRefs = new Vector<String>();
    Hashtable<String, String> arrayAttributeNames = new Hashtable<String, String>();
    String listName = "";
    // An explicit listname option wins. Without one, a custom table whose searchname is "GetList"
    // gets "customValueList", and every other table gets no list name, which selects the non-list
    // paths below.
    if (StringUtils.isNullOrEmpty(td.findOption("other:listname")))
    {
      if (!isCustom || !"GetList".equals(td.findOption("other:searchname"))) {
        listName = "";
      }
      else
      {
        listName = "customValueList";
      }
    } else {
      listName = StringUtils.valueOrDefault(
          td.findOption("other:listname"), "");
    }
    // Called while `tableName` still holds the definition prefix. The three empty collections
    // passed in here are the ones the later merge and XML steps read.
    loadColumns(aggregateRefs, keyRefs,
        arrayAttributeNames, request, tableName);

    // The rename happens after `loadColumns`, so column loading still sees the real prefix while
    // the later record building sees "CustomRecord".
    if (isCustom) {
      tableName = "CustomRecord";
    }

    String namespace = StringUtils.valueOrDefault(
        td.findOption("other:namespaceuri"), "");

    // Holds exactly one entry in the search path. In the SELECT path it is replaced by whatever
    // `readBulkResults` returns.
    ConfigSource[] searchRecords = new ConfigSource[1];
    String existingFilters = "";
    // Without a SELECT source, the translator is given the table's search metadata, column
    // definitions and connection settings, in that order, before it builds the single
    // search-options entry from the query table and context.
    if (this.query.getSource().getSelect() == null) {
      NetsuiteQueryTranslator st = new NetsuiteQueryTranslator();
      st.registerSearchMetadata(
          this.query.getTable().getSchema().getName(),
          ConnectionSetup.getTableDefinition(this.connection, null,
              null, this.query.getTable().getName(), true, true));
      st.registerRecordDefinition(
          this.query.getTable().getSchema().getName(),
          ConnectionSetup.getColumnDefinitions(request,
              this.query.getTable().getName()));
      st.readSettings(this.connection);
      searchRecords[0] = st.buildSearchOptions(this.query.getTable(), this.context);
    } else {
      // The SELECT's filter is kept so it can be passed on to `buildRecordsXml`; it stays empty in
      // the search path.
      existingFilters = this.query.getSource().getSelect().getFilter();
      searchRecords = readBulkResults(
          this.query.getSource().getSelect().getTable(), typeRefs, false,
          this.query.getSource().getSelect().getColumns(),
          this.query.getSource().getValues());
    }

    String recordType = tableName;
    // Custom tables without a list name skip all merging and are written as "CustomRecord" items.
    // `searchRecords.length` is passed along as the row count.
    if ((isCustom) && (listName.equals(""))) {
      buildInsertRecords(
          this.query.getTable().getColumns(), "CustomRecord",
          namespace,
          td.getPrefix(), internalId, searchRecords,
          crl, this, StringUtils.isNullOrEmpty(listName),
          typeRefs, useAsync,
          this.query.getSource().getSelect() != null,
          searchRecords.length);
    } else {
      // With a list name, the record type is the part before the first underscore; for example
      // "Customer_addressbookList" gives "Customer". A name with no underscore is used unchanged.
      if (!StringUtils.isNullOrEmpty(listName)) {
        this.requestParams.put("listnames", listName);
        if (tableName.indexOf('_') > -1) {
          recordType = tableName.substring(0, 
              tableName.indexOf('_'));
        }
      }
      RecordDefinition tabledef = null;
      // Custom tables that reach this branch have a list name, so they resolve against the
      // "customList" definition rather than their own type.
      if (isCustom) {
        tabledef = findTable("customList");
      } else {
        tabledef = findTable(recordType);
      }
      Hashtable filterClauses = new Hashtable();
      Vector records = new Vector();
      // For list tables, the distinct internalid values are gathered in first-seen order. Rows {5,
      // 7, 5} give [5, 7], so each parent is searched only once.
      if (!StringUtils.isNullOrEmpty(listName)) {
        Vector listKeyRefs = new Vector();
        Vector uniqueValues = new Vector();
        for (int i = 0; i < searchRecords.length; i++) {
          if (!uniqueValues.contains(searchRecords[i]
              .getValue("internalid"))) {
            uniqueValues.add(
                searchRecords[i].getValue("internalid"));
          }
        }
        filterClauses = buildSearchCriteria(
            aggregateRefs, tabledef, td,
            uniqueValues, listKeyRefs, this, listName,
            isCustom);

        // Copies each source row's values into the matching record from `filterClauses`, which is
        // keyed by internal id.
        applyResultValues(filterClauses, searchRecords,
            listKeyRefs, arrayAttributeNames, tabledef,
            isCustom);
      } else {
        records = buildAggregateRecords(
            arrayAttributeNames, searchRecords,
            tabledef, listName);
      }
      // Aggregate columns are added only for tables without a list name, which is exactly the case
      // where `records` came from `buildAggregateRecords`.
      if (listName.equals("")) {
        addAggregateColumns(arrayAttributeNames,
            tableName, this, keyRefs,
            aggregateRefs, records, null);
      }
      // When the list path produced records, they replace `records`; in the aggregate path the map
      // stays empty and `records` is kept.
      if (filterClauses.size() > 0) {
        records = sortedRecords(filterClauses);
      }
      // Only custom tables pass their internalid option; other tables pass an empty string.
      buildRecordsXml(aggregateRefs, tabledef,
          records, namespace,
          isCustom ? StringUtils.valueOrDefault(
              td.findOption("other:internalid"), "") : "",
          "", crl, td.getPrefix(), this,
          StringUtils.isNullOrEmpty(listName), existingFilters,
          typeRefs,
          useAsync, 
          this.query.getSource().getSelect() != null,
          searchRecords.length);
    }
    // Rows are written here only in the search path; UPDATE ... SELECT requests return without
    // calling `writeResults`.
    if (this.query.getSource().getSelect() == null)
    {
      writeResults();
      recordList.size();
    }
  }

  /**
   * Merges each source row into the record keyed by its internal id, or by "customList" for custom
   * tables, which therefore all share one record. Rows whose key is not in the map are skipped.
   * Columns listed in `arrayAttributeNames` become XML fragments. Key columns are placed at a list
   * or value position, and all other columns are set directly.
   */
  private
  void applyResultValues(Hashtable<String, ConfigSource> records, ConfigSource[] data,
      Vector<String> keyRefs, Hashtable<String, String> arrayAttributeNames,
      RecordDefinition tabledef, boolean isCustom) throws ConnectorException {
    for (int i = 0; i < data.length; i++) {
      ConfigSource item = data[i];
      String internalId = isCustom ? "customList": item
          .getValue("internalid");
      String listId = item.getValue("listid");
      String valueId = item.getValue("valueid");
      if (records.containsKey(internalId)) {
        ConfigSource record = records.get(internalId);
        String[] keys = item.getNames();

        // Caches the slot found by the first valueid match, so later key columns of the same row
        // reuse it without searching again; it is reset for each source row.
        int index = -1;
        for (int j = 0; j < keys.length; j++) {
          // Array attribute names are looked up in lower case, so the map keys must be lower case.
          if (arrayAttributeNames.containsKey(keys[j].toLowerCase())) {
            String placeholderRef = arrayAttributeNames.get(keys[j]
                .toLowerCase());
            // Walks the underscore path one segment at a time: "addressbook_addr" resolves
            // "addressbook" first and then "addr" below it. The loop ends when the remaining path
            // is empty.
            RecordDefinition td = tabledef;
            // walk the underscore-separated path down to the nested field definition
            while (placeholderRef.length() > 0) {
              String tableName = "";
              if (placeholderRef.indexOf('_') > 0) {
                tableName = placeholderRef.substring(0, placeholderRef
                    .indexOf('_'));
              } else {
                tableName = placeholderRef;
              }
              td = findChildField(td, tableName);
              if (placeholderRef.indexOf('_') > 0) {
                placeholderRef = placeholderRef.substring(
                    tableName.length() + 1);
              } else {
                placeholderRef = placeholderRef
                    .substring(tableName.length());
              }
            }
            XmlAttributes attrs = new XmlAttributes();

            // The value goes into a single XML element at path "/[1]". Its three platform
            // namespace URIs are built from the version in the connection configuration, so every
            // fragment matches the configured service version.
            attrs.setOptions("ResolveXPathOnSet=false");
            attrs.setValue(
                getFieldValue(item, keys[j], 0));
            Hashtable namespaces = new Hashtable();
            namespaces.put(
                "platformMsgs",
                String.format(
                    "urn:messages_%1$s.platform.webservices.netsuite.com",
                    getVersionFromConfig(this.connection)));
            namespaces.put(
                "platformCore",
                String.format(
                    "urn:core_%1$s.platform.webservices.netsuite.com",
                    getVersionFromConfig(this.connection)));
            namespaces.put(
                "platformCommon",
                String.format(
                    "urn:common_%1$s.platform.webservices.netsuite.com",
                    getVersionFromConfig(this.connection)));
            attrs.setPath("/[1]");
            String value = buildXmlFromPath(td,
                "            ", attrs, false,
                namespaces, false);
            // listid is 1-based, so listid "3" is stored at index 2.
            int idx = StringUtils.toInt(listId);
            record.setValue(keys[j], value, idx - 1);
          }
          else if ((keyRefs.contains(keys[j].toLowerCase()))
              && (!StringUtils.isNullOrEmpty(listId))) {
            int idx = StringUtils.toInt(listId);
            record.setValue(keys[j], getFieldValue(
                item, keys[j], 0), idx - 1);
          }
          else if ((keyRefs.contains(keys[j].toLowerCase()))
              && (!StringUtils.isNullOrEmpty(valueId))) {
            if (index > -1) {
              record.setValue(keys[j], getFieldValue(
                  item, keys[j], 0), index);
            } else {
              for (int n = 0; n < record.getValueCount("valueid"); n++) {
                if (valueId.equals(record.getValue(
                    "valueid", n))) {
                  index = n;
                  record.setValue(keys[j], getFieldValue(
                      item, keys[j], 0), index);
                }
              }
            }
          } else {
            // Columns that are neither array attributes nor positioned keys are set without an
            // index.
            record.setValue(keys[j], getFieldValue(item,
                keys[j], 0));
          }
        }
      }
    }
  }

  /**
   * Writes the collected records as result rows: first an affected-rows count, then the column
   * header with the first row, then one row per record.
   */
  private
  void writeResults()
      throws ConnectorException {
    // The count is set and flushed before any data rows are written.
    this.request.setAttribute("@affectedrows", 
        "" + recordList.size());
    this.request.flushRow();
    for (int i = 0; i < recordList.size(); i++) {
      ConfigSource record = (ConfigSource)recordList
          .elementAt(i);
      this.request.getResultWriter().setNewRow(true);
      // Column names are written only with the first record, so every record is expected to share
      // the first record's columns.
      if (i == 0) {
        this.request.getResultWriter().write(record.getColumns());
      }
      this.request.getResultWriter().write(record.getValues());
      // The internalid attribute is overwritten for each record with a non-empty
      // baseref_internalid, so the last such record's value remains.
      if (!StringUtils.isNullOrEmpty(record.getValue("baseref_internalid"))) {
        this.request.setAttribute("internalid", 
            record.getValue("baseref_internalid"));
      }
      this.request.flushRow();
    }
  }

	/**
	 * Listener callback that appends each processed record to `recordList`, the list
	 * `writeResults` later reads.
	 */
	@Override
	public void addRecord(ConfigSource record) throws ConnectorException
	{
		recordList.add(record);
	}
}
