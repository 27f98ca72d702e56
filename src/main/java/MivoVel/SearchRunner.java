/*
 * Runs a SELECT against a SOAP record-search service and turns each returned record into output
 * rows. execute translates the query once per state store and keeps the translator, table info,
 * column maps and join info in a SelectItemState under "selectitem", so a later page reuses them.
 * runSearch picks a request kind (search, get-all, get-list or a base-ref search), fills
 * requestParams and the search XML, then runs it with this object as the listener. Each record
 * arrives in handleResult, which goes through beginResult, fillColumns or a sibling, addFieldValue
 * and endResult. Either rows stream out in mode 0 or they collect in results, while firstPassDone,
 * resultCount and seenSearchNames carry over between records.
 */
package MivoVel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SearchRunner extends NetSuiteRequestBuilder implements RecordListener, Describable {
  /**
   * resultMode 0 streams each row through context.beginRow/endRow; any other mode builds detached
   * rows and keeps them in results.
   */
  public static final int MODE_STANDARD = 0;
  public static final int MODE_EXTENDED = 1;
  /**
   * Per-query cache read from the state store under "selectitem"; when runSearch is reached with
   * this null, every lookup below is done fresh and nothing is cached.
   */
  private SelectItemState selectItemCache = null;
  /**
   * Keyed by lowercased table name; each inner map, built by indexCustomColumns, finds a custom
   * column by its lowercased script id, original script id or internal id.
   */
  private Hashtable<String, Hashtable<String, ColumnInfo>> columnMaps = new Hashtable();
  /**
   * Built by indexSearchColumns and keyed by lowercased table name; the inner keys are response
   * field names, and addMappedFields removes entries a row did not return.
   */
  private Hashtable<String, Hashtable<String, ColumnInfo>> rawColumnMaps = new Hashtable();
  /**
   * Maps "table.column" (column lowercased) to the output aliases selected for it; a key found
   * here makes addFieldValue write under every alias instead of the raw name.
   */
  private Hashtable<String, List<String>> joinColumnsByKey = new Hashtable();
  /**
   * Non-custom columns with SQL type 91; at the end of each row their values are cut to the first
   * ten characters.
   */
  private List<ColumnInfo> nonCustomColumns = new ArrayList();
  /**
   * Rows kept when resultMode is not 0; getResults hands out this same list.
   */
  private List<ConfigSource> results = new ArrayList();
  /**
   * Output columns that hold a count aggregate; ConnectionSetup.writeCount fills them from the
   * response's totalrecords value.
   */
  private List<String> countFields = new ArrayList();
  /**
   * Every key fillColumns has already passed through filterNewStrings, across all records of this
   * runner.
   */
  private List<String> seenSearchNames = new ArrayList();
  /**
   * One JoinInfo per "table=alias" entry of filterStrings, in the same order.
   */
  private ArrayList<JoinInfo> joinBags = null;
  /**
   * Row being filled between beginResult and endResult; every write in addFieldValue targets it.
   */
  private ConfigSource currentResult = null;
  private ConfigSource lastResult = null;
  private ServiceEndpoint recordInfo = null;
  /**
   * Join entries of the form "table=alias"; an empty array means a plain query, which handleResult
   * uses to choose between the join path and the table path.
   */
  private String[] filterStrings = null;
  /**
   * The incoming record's attribute map, which beginResult also sets on currentResult; some writes
   * copy entries inside this map instead of setting a value.
   */
  private HashMap valueMap = null;
  private PageProvider pageProvider = null;
  private PageState pageState = null;
  private String apiVersion = "";
  private String searchType = "";
  private String timezoneOffset = "";
  private String recordType = null;
  private String tableName = null;
  private String listName = null;
  private int resultMode = 0;
  /**
   * Year taken from the first four characters of apiVersion; it stays at its previous value when
   * the version string is shorter than four characters.
   */
  private int apiYear = 2013;
  /**
   * Attribute-map size of the previous record; a record whose map is not larger than this skips
   * most of the standard-column pass.
   */
  private int resultCount = 0;
  private int pendingRowIndex = -1;
  private int pendingPageIndex = -1;
  /**
   * Taken from the translator's select-all flag; when true, unselected columns are kept and custom
   * fields are written under their prefixed names.
   */
  private boolean includeChildTables = false;
  /**
   * Set after the first record is handled; it limits a CountOnly result to one row and makes later
   * records skip work in streaming mode.
   */
  private boolean firstPassDone = false;
  private boolean isCustomRecord = false;
  private boolean searchStarted = false;
  /**
   * Line number written to "listid" by collectTableColumns; it restarts at 1 whenever
   * lastSearchKey changes.
   */
  private int rowSequence = 1;
  private String lastSearchKey = "";

  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(ConnectionContext context) throws ConnectorException {
    // Done before the query attribute is read.
    ensureSearchDateType(context);
    Query query = ((Query)context.getAttribute("query"));
    // Only SELECT is served; any other request fails with code "500" and the query text in the
    // message.
    if (query.getType() != RequestType.SELECT) {
      throw JapaneseMessages.newException("500", "Unsupported request: {0}.", new Object[] { query.getText() });
    }
    ConnectionProperties connection = (ConnectionProperties)context.getAttribute("connection");
    QueryStateStore stateStore = null;

    // A SelectItemState found in the store means translation and metadata loading were done by an
    // earlier call for this query, such as the one that fetched the first page.
    stateStore = (QueryStateStore)context.getAttribute("statestore");
    selectItemCache = (SelectItemState)stateStore.get("selectitem");
    NetsuiteQueryTranslator translatedQuery = null;

    if (selectItemCache != null) {
      translatedQuery = selectItemCache.translator;
    } else {
      selectItemCache = new SelectItemState();
      translatedQuery = selectItemCache.translator = new NetsuiteQueryTranslator();
      // Each table in the select is registered under its name, the base table first and then every
      // joined table, so the translator can resolve columns of all of them.
      if (query.getSelect().isJoin()) {
        translatedQuery.registerSearchMetadata(query.getSelect().getTable().getName(), ConnectionSetup.getTableInfo((ConfigProperties)context.getAttribute("connection"), null, null, query.getSelect().getTableName(), true, true));
        translatedQuery.registerRecordDefinition(query.getSelect().getTable().getName(), ConnectionSetup.getColumnMetadata(context, query.getSelect().getTableName()));
        for (JoinClause join : query.getSelect().getJoins()) {
          translatedQuery.registerSearchMetadata(join.getTable().getName(), ConnectionSetup.getTableInfo((ConfigProperties)context.getAttribute("connection"), null, null, join.getTableName(), true, true));
          translatedQuery.registerRecordDefinition(join.getTable().getName(), ConnectionSetup.getColumnMetadata(context, join.getTableName()));
        }
      } else {
        translatedQuery.registerSearchMetadata(query.getSelect().getTable().getName(), ConnectionSetup.getTableInfo((ConfigProperties)context.getAttribute("connection"), null, null, query.getSelect().getTableName(), true, true));
        translatedQuery.registerRecordDefinition(query.getSelect().getTable().getName(), ConnectionSetup.getColumnMetadata(context, query.getSelect().getTableName()));
      }

      // Settings must be read before buildQuery; the filled cache is stored only after both
      // succeed.
      translatedQuery.readSettings(connection);
      translatedQuery.buildQuery((SearchQuery)query.getSelect());
      stateStore.put("selectitem", selectItemCache);
    }

    countFields = ConnectionSetup.getFunctionColumns("count", query.getSource());
    // A limit or a count is left to the search only when the translator reports the whole select
    // as Complete. A partial translation or an exception sends limit 0 instead.
    int rowLimit = query.getSelect().getLimit();
    try {
      TranslationResult result = translatedQuery.translate((SearchQuery)query.getSelect());
      if (result != TranslationResult.Complete) rowLimit = 0;
    } catch (Exception ex) {
      rowLimit = 0;
    }
    // The search streams rows (mode 0) without server-side paging; a non-empty rows@next parameter
    // makes runSearch fetch that page of an earlier search.
    runSearch(context, query.getSource().getTableName(), rowLimit, query.getSelect().isJoin(), translatedQuery, 0, query.getSource().getTable().getName(), context
      .getParameter("rows@next"), false);
  }

  /**
   * Sets up request parameters and column maps for objectName, then either fetches the next page
   * of a saved search id or builds and runs a new request; rows come back through handleResult.
   * requestParams, connection, context and query are inherited fields.
   */
  public void runSearch(ConnectionContext context, String objectName, int maxRows, boolean isJoin, NetsuiteQueryTranslator translatedQuery, int resultMode, String tableName, String nextRows, boolean serverSidePaging)
    throws ConnectorException
  {
    initialize(context);
    StateStore stateStore = null;

    pageProvider = ((PageProvider)context.getAttribute("pageprovider"));
    stateStore = (StateStore)context.getAttribute("statestore");
    pageState = ((PageState)stateStore.get("pageobj"));
    // Only set for server-side paging; other callers leave the parameter as it was.
    if (serverSidePaging) requestParams.set("pushexactnetsuiteaggregates", "true");

    addSecondaryFilters();
    this.recordType = tableName;
    // Without a cache joinColumnsByKey stays empty, so addFieldValue never takes its alias branch.
    if (selectItemCache != null) {
      joinColumnsByKey = translatedQuery.getColumnAliases();
    }
    includeChildTables = translatedQuery.isSelectAll();
    this.resultMode = resultMode;
    apiVersion = getVersionFromConfig(connection);
    // The version string must have at least four characters; for example a string starting with
    // four digits gives those digits as apiYear.
    if (apiVersion.length() >= 4)
      apiYear = StringUtils.parseInt(apiVersion.substring(0, 4));
    boolean includeCustomFieldColumns = connection.getBoolean("IncludeCustomFieldColumns", false);

    timezoneOffset = connection.get("UserTimezoneOffset");
    listName = "";
    // recordInfo is looked up by objectName; the first lookup of a cached query is also kept in
    // the cache.
    if (selectItemCache != null) {
      if (selectItemCache.tableInfo != null) {
        recordInfo = ConnectionSetup.getTableInfo((ConfigProperties)context.getAttribute("connection"), null, null, objectName, true, true);
      } else {
        selectItemCache.tableInfo = ConnectionSetup.getTableInfo((ConfigProperties)context.getAttribute("connection"), null, null, objectName, true, true);
        recordInfo = selectItemCache.tableInfo;
      }
    } else { recordInfo = ConnectionSetup.getTableInfo((ConfigProperties)context.getAttribute("connection"), null, null, objectName, true, true);
    }
    // A table with a list name is a sub-list of a record, so outside a join no row limit is sent.
    if ((!isJoin) && (!StringUtils.isNullOrEmpty(recordInfo.getAttribute("other:listname")))) {
      maxRows = 0;
    }
    // From here objectName and tableName hold the resolved record name, not the name passed in.
    objectName = this.tableName = recordInfo.getName();
    if (recordInfo.isHidden()) {
      throw JapaneseMessages.newException("500", "The table {0} is currently marked as hidden. To display child tables, set the IncludeChildTables connection property to True.", new Object[] { objectName });
    }

    isCustomRecord = StringUtils.toBoolean(recordInfo.getAttribute("other:iscustomtable"), false);

    boolean enableAggregates = false;
    // AggregateColumnMode=ListAndRetrieve (any case) asks for aggregate columns; a list-name table
    // turns this on later regardless.
    if ((!StringUtils.isNullOrEmpty(connection.get("AggregateColumnMode"))) && (connection.get("AggregateColumnMode").equalsIgnoreCase("ListAndRetrieve"))) {
      enableAggregates = true;
    }

    // Column definitions come from the cache when present, are fetched and cached when the cache
    // has none, and are fetched each time when there is no cache.
    ColumnDefinition[] columns = selectItemCache == null ? ConnectionSetup.getColumns(context, objectName) : selectItemCache.columns == null ? (selectItemCache.columns = ConnectionSetup.getColumns(context, objectName)) : selectItemCache.columns;

    filterStrings = new String[0];

    // For a join, one JoinInfo and one pair of column maps is built per "table=alias" entry; for
    // example "Orders=o" gives table "Orders" and alias "o".
    if (isJoin) {
      if ((selectItemCache == null) || (selectItemCache.joins == null)) {
        filterStrings = translatedQuery.getJoinColumns();
        joinBags = new ArrayList();

        for (int i = 0; i < filterStrings.length; i++) {
          String table = filterStrings[i].substring(0, filterStrings[i].indexOf('='));
          String alias = filterStrings[i].substring(filterStrings[i].indexOf('=') + 1);
          joinBags.add(createBag(this.context, table, alias));
        }
        for (int i = 0; i < filterStrings.length; i++) {
          Hashtable columnLookup = new Hashtable();
          Hashtable rawColumns = new Hashtable();
          String joinedTableName = filterStrings[i].substring(0, filterStrings[i].indexOf('='));

          // query:table is set to each joined table in turn before its columns are loaded, so it
          // ends holding the last one.
          requestParams.set("query:table", joinedTableName);

          ColumnDefinition[] col = ConnectionSetup.getColumns(context, query.getSource().findTable(joinedTableName).getQualifiedName());
          indexCustomColumns(col, columnLookup);
          // Both maps are keyed by the lowercased joined table name, the key fillColumns and
          // addMappedFields use later.
          columnMaps.put(joinedTableName.toLowerCase(), columnLookup);
          indexSearchColumns(col, rawColumns);
          rawColumnMaps.put(joinedTableName.toLowerCase(), rawColumns);
          if (selectItemCache != null) {
            selectItemCache.joins = joinBags;
            selectItemCache.customColumnMaps = columnMaps;
          }
        }
        selectItemCache.searchColumnMaps = rawColumnMaps;
        requestParams.set("isjoin", "true");
      }
      else {
        // Cached path: the join entries are re-read from the translator while bags and both column
        // maps come from the cache.
        filterStrings = translatedQuery.getJoinColumns();
        joinBags = selectItemCache.joins;
        columnMaps = selectItemCache.customColumnMaps;
        requestParams.set("isjoin", "true");
        rawColumnMaps = selectItemCache.searchColumnMaps;
      }
    } else {
      // Plain query: one custom-column map and one search-column map for the single table, built
      // once and then reused from the cache.
      if ((selectItemCache == null) || (selectItemCache.customColumnMaps == null)) {
        Hashtable columnLookup = new Hashtable();
        Hashtable rawColumnLookup = new Hashtable();
        indexCustomColumns(columns, columnLookup);
        columnMaps.put(tableName.toLowerCase(), columnLookup);
        indexSearchColumns(columns, rawColumnLookup);
        rawColumnMaps.put(tableName.toLowerCase(), rawColumnLookup);
        if (selectItemCache != null) {
          selectItemCache.customColumnMaps = columnMaps;
          selectItemCache.searchColumnMaps = rawColumnMaps;
        }
      }
      else {
        columnMaps = selectItemCache.customColumnMaps;
        rawColumnMaps = selectItemCache.searchColumnMaps;
      }
    }
    // A Pagesize property always wins; otherwise 1000 for a plain table without aggregates, and 25
    // when aggregates are on or the table has a list name.
    requestParams.set("limit", maxRows + "");
    if (!StringUtils.isNullOrEmpty(connection.get("Pagesize")))
      requestParams.set("pagesize", connection.get("Pagesize"));
    else if ((!enableAggregates) && (StringUtils.isNullOrEmpty(recordInfo.getAttribute("other:listname"))))
      requestParams.set("pagesize", "1000");
    else {
      requestParams.set("pagesize", "25");
    }

    // A list-name table always asks for aggregates and pushes the search onto that list.
    if (!StringUtils.isNullOrEmpty(recordInfo.getAttribute("other:listname"))) {
      listName = recordInfo.getAttribute("other:listname");
      enableAggregates = true;
      requestParams.set("pushOnList", listName);
    }

    String aggregateColumns = "";
    if (enableAggregates) {
      aggregateColumns = buildAggregateList(listName, includeCustomFieldColumns, columns);
    }
    // Stays an empty string when aggregates are off.
    requestParams.set("listnames", aggregateColumns);

    searchType = translatedQuery.getCountType();
    // A count-only search needs only the total, so a page of 10 is requested.
    if (searchType.equals("CountOnly")) {
      requestParams.set("pagesize", "10");
    }
    boolean skipFilters = false;
    // A rows@next value continues the search whose id initPageState stored under "pageobj"; no new
    // request is built.
    if (!StringUtils.isNullOrEmpty(nextRows)) {
      fetchPage(pageState.searchId, nextRows);
    }
    else {
      // Aggregates need more than body fields, except for a count-only search.
      if ((enableAggregates) && (!searchType.equals("CountOnly"))) {
        requestParams.set("bodyfieldsonly", "false");
      }
      RecordListener request = new SearchOperation();

      String searchName = StringUtils.ifNull(recordInfo.getAttribute("other:searchname"), "");
      // A table named "<record>_<listName>" also needs more than body fields.
      if ((!StringUtils.isNullOrEmpty(listName)) && (objectName.endsWith("_" + listName))) {
        requestParams.set("bodyfieldsonly", "false");
      }
      String recordType = objectName;
      String namespace = StringUtils.ifNull(recordInfo.getAttribute("other:namespaceuri"), "");

      // The search name from table info picks the request: two advanced searches with a search
      // type get their namespace from apiVersion, GetAll uses the search type as record type, and
      // GetList applies only to custom records.
      if (!StringUtils.isNullOrEmpty(searchName)) {
        if ((searchName.equals("TransactionSearchAdvanced")) && (!StringUtils.isNullOrEmpty(recordInfo.getAttribute("other:searchtype")))) {
          namespace = String.format("urn:sales_%1$s.transactions.webservices.netsuite.com", new Object[] { apiVersion });
        }
        else if ((searchName.equals("ItemSearchAdvanced")) && (!StringUtils.isNullOrEmpty(recordInfo.getAttribute("other:searchtype")))) {
          namespace = String.format("urn:accounting_%1$s.lists.webservices.netsuite.com", new Object[] { apiVersion });
        } else if (searchName.equals("GetAll")) {
          recordType = StringUtils.ifNull(recordInfo.getAttribute("other:searchtype"), "");
          request = new GetAllOperation();
        }
        else if ((searchName.equals("GetList")) && (isCustomRecord)) {
          request = new GetListOperation();
        }
      }

      String xmlSection = "";
      String customSearchXml = "";

      String columnsXml = translatedQuery.getFilterXml();

      // Custom records are sent with record type "CustomRecord", which a get-all request passes on
      // as its recordtype parameter.
      if (isCustomRecord) {
        recordType = "CustomRecord";
      }
      boolean useSelectedColumns = connection.getBoolean("UseSelectedColumns", false);
      // Without a join and without UseSelectedColumns, all columns come back and only date columns
      // need extra handling; otherwise the translator's column XML limits the response.
      if ((!isJoin) && (!useSelectedColumns)) {
        if ((selectItemCache != null) && (selectItemCache.dateColumns != null)) {
          nonCustomColumns = selectItemCache.dateColumns;
        }
        else {
          nonCustomColumns = getNonCustomColumns(columns);
          if (selectItemCache != null) selectItemCache.dateColumns = nonCustomColumns;
        }
        // A lookup by internal id becomes a base-ref search only when it is not a get-list, not a
        // count and not a sub-list.
        if ((!StringUtils.isNullOrEmpty(translatedQuery.getInternalId())) && (!(request instanceof GetListOperation)) && (StringUtils.isNullOrEmpty(searchType)) && (StringUtils.isNullOrEmpty(listName)))
          request = new BaseRefSearchRequest();
      }
      else {
        customSearchXml = translatedQuery.getColumnsXml();
      }
      String baseRef = "";
      // The saved search id becomes an XML-escaped attribute of searchRecord; a base-ref search
      // replaces this value with its own element.
      if (!StringUtils.isNullOrEmpty(context.getParameter("savedsearchid"))) {
        baseRef = " platformSearch:savedSearchId=\"" + StringUtils.escapeXml(context.getParameter("savedsearchid")) + "\"";
      }

      if ((request instanceof BaseRefSearchRequest)) {
        String type = "";

        // Custom records refer to the record by internal id plus the table's internal type id.
        if (isCustomRecord) {
          baseRef = "<platformMsgs:baseRef xsi:type=\"platformCore:CustomRecordRef\" internalId=\"" + StringUtils.escapeXml(translatedQuery.getInternalId()) + "\" typeId=\"" + StringUtils.ifNull(recordInfo.getAttribute("other:internalid"), "") + "\"/>";

          requestParams.set("baseref", baseRef);
        } else {
          // The record name is matched, ignoring case, against the values of the RecordType
          // enumeration; with a list name only the part before the first '_' is matched.
          RecordDefinition ref = findTableDefinition("RecordType", apiVersion, false);
          String typeid = recordInfo.getName();
          if (!StringUtils.isNullOrEmpty(listName)) typeid = typeid.substring(0, typeid.indexOf('_'));

          if ((ref != null) && ((ref instanceof SimpleDefinition))) {
            for (Object value : ((SimpleDefinition)ref).enumerations) {
              String s = (String)value;
              if (StringUtils.equalsIgnoreCase(typeid, s)) {
                type = s;
                break;
              }
            }
          }

          // With no matching type the request falls back to a plain search, and baseRef keeps the
          // saved-search attribute or stays empty.
          if (!StringUtils.isNullOrEmpty(type)) {
            baseRef = "<platformMsgs:baseRef xsi:type=\"platformCore:RecordRef\" internalId=\"" + StringUtils.escapeXml(translatedQuery.getInternalId()) + "\" type=\"" + type + "\"/>";

            requestParams.set("baseref", baseRef);
          } else {
            request = new SearchOperation();
          }
        }
      }
      if ((request instanceof SearchOperation)) {
        // Template slots: 1 API version, 2 search namespace, 3 search name as xsi:type, 4 baseRef
        // attribute, 5 filter XML, 6 column XML.
        xmlSection = "<search xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n  <searchRecord xmlns:platformSearch=\"%2$s\" xsi:type=\"platformSearch:%3$s\"%4$s>\r\n%5$s%6$s  </searchRecord>\r\n</search>";

        xmlSection = String.format(xmlSection, new Object[] { apiVersion, namespace, searchName, baseRef, columnsXml, customSearchXml });

        requestParams.set("query", xmlSection);
      } else if ((request instanceof GetAllOperation)) {
        requestParams.set("recordtype", recordType);
      } else if (((request instanceof GetListOperation)) && (isCustomRecord)) {
        requestParams.set("basereftype", "CustomizationRef");
        requestParams.set("type", "customList");

        requestParams.set("internalid", StringUtils.ifNull(recordInfo.getAttribute("other:internalid"), ""));
        requestParams.set("scriptid", "");
        requestParams.set("pushonlist", "customValueList");
      }
      try
      {
        // This runner is the listener, so each returned record is delivered to handleResult during
        // this call.
        executeRequest(request, context, requestParams, this);
      } catch (ConnectorException error) {
        String errorMessage = StringUtils.getMessage(error);
        // These two service errors are treated as an empty result; skipFilters then also
        // suppresses the zero-count row below.
        if ((errorMessage.contains("That record does not exist.")) || (errorMessage.contains("Transaction type specified is incorrect.")))
        {
          skipFilters = true;
        } else {
          throw error;
        }
      }
    }
    // A count-only search that delivered no record still returns one row with a count of "0".
    if ((!skipFilters) && (searchType.equals("CountOnly")) && (!firstPassDone))
    {
      if (currentResult == null) currentResult = this.context.beginRow();
      ConnectionSetup.writeCount(countFields, "0", currentResult);
      endResult();
    }
  }

  /**
   * Returns the attribute name that keys a sub-list line: "" for an empty table, "item" by
   * default, and for itemList, expenseList or lineList the name of the first element of that
   * field's line type in the parent record. The parent is tableName before its first '_', so
   * "Invoice_itemList" looks in "Invoice"; when several fields match, the last one wins.
   */
  private String internalIdAttr(String table) throws ConnectorException {
    if (StringUtils.isNullOrEmpty(table)) return ""; String attr = "item";
    if ((table.equals("itemList")) || (table.equals("expenseList")) || (table.equals("lineList"))) {
      RecordGroup transaction = (RecordGroup)findTable(tableName.substring(0, tableName.indexOf('_')));
      for (int i = 0; i < transaction.elements.size(); i++) {
        RecordDefinition field = transaction.elements.elementAt(i);
        if (!table.equals(field.name))
          continue;
        if (field.baseType == null)
          continue;
        RecordGroup line = (RecordGroup)field.baseType;
        if (line.elements.size() > 0) {
          attr = line.elements.elementAt(0).name;
        }
      }
    }
    return attr;
  }

  /**
   * Continues a search: the id and page index (from rows@next) go into requestParams, and the
   * page's records reach handleResult.
   */
  private void fetchPage(String jobName, String pageIndex) throws ConnectorException
  {
    requestParams.set("searchid", jobName);
    requestParams.set("pageindex", pageIndex);
    executeRequest(new SearchMoreWithIdOperation(), context, requestParams, this);
  }

  /**
   * One output row per record; passing firstPassDone as reset lets later records skip columns
   * already emitted.
   */
  private void runJoinedSearch(ArrayList<JoinInfo> joinedTables, String baseTableName, String baseTypeName, ConfigSource row)
    throws ConnectorException
  {
    beginResult(row);
    fillColumns(row, 0, joinedTables, baseTableName, baseTypeName, firstPassDone);
    endResult();
  }

  /**
   * Same as runJoinedSearch without join bags, so every value is written under the table's own
   * names.
   */
  private void runTableSearch(String tableName, String typeName, ConfigSource row) throws ConnectorException {
    beginResult(row);
    fillColumns(row, 0, null, tableName, typeName, firstPassDone);
    endResult();
  }

  /**
   * Emits one row for a record that has keys starting with "<container>_"; a record without them
   * produces no row. Standard columns, custom fields of the line, date columns and the line number
   * are written in that order.
   */
  private void collectTableColumns(String customContainerName, String baseFieldName, String outputTableName, ConfigSource row)
    throws ConnectorException
  {
    String customIdAttr = internalIdAttr(customContainerName);
    String[] customColumnNames = row.getKeys(customContainerName + "_*");

    if (customColumnNames.length > 0) {
      beginResult(row);
      Hashtable<String, ColumnInfo> columnLookup = columnMaps.get(outputTableName.toLowerCase());
      // After a streamed row has gone out and the record is not larger than the previous one, only
      // record-level custom fields are rewritten; otherwise a full column pass runs and each
      // container key with a value is copied.
      if ((resultMode == 0) && (searchStarted) && (resultCount >= row.getAttributeMap().size())) {
        if (!StringUtils.isNullOrEmpty(customContainerName))
          addCustomFields(apiYear, columnLookup, row, "", "", outputTableName);
      }
      else {
        // This lookup reads rawColumnMaps, the search-column map. origKey is renamed only when
        // the container key is present there.
        Hashtable<String, ColumnInfo> rawColumnLookup = rawColumnMaps.get(outputTableName.toLowerCase());
        fillColumns(row, 0, null, baseFieldName, outputTableName, searchStarted);
        for (int i = 0; i < customColumnNames.length; i++) {
          if (row.getCount(customColumnNames[i]) <= 0)
            continue;
          String origKey = customColumnNames[i];
          String origValue = row.getValueAt(origKey, 0);
          if (rawColumnLookup.containsKey(origKey))
            origKey = rawColumnLookup.get(origKey).name;
          addField("", outputTableName, origKey, customColumnNames[i], origValue);
        }
      }

      // Line-level custom fields sit under "<container>_<id attribute>_", for example
      // "itemList_item_" with the default attribute.
      addCustomFields(apiYear, columnLookup, row, customContainerName + "_" + customIdAttr + "_", "", outputTableName);
      for (ColumnInfo col : nonCustomColumns) {
        String value = currentResult.getValue(col.name);
        if (StringUtils.isNullOrEmpty(value)) continue;
        // Date values are cut to their first ten characters.
        addField("", outputTableName, col.name, null, "" + value.substring(0, 10));
      }

      // line numbering restarts whenever the parent record changes
      String curInternalId = findInternalId(currentResult, row);
      if (!lastSearchKey.equals(curInternalId)) {
        lastSearchKey = curInternalId;
        rowSequence = 1;
      }
      // For example three lines of one parent get listid 1, 2 and 3, and the first line of the
      // next parent gets 1 again.
      addField("", outputTableName, "listid", null, "" + rowSequence++);

      endResult();
    }
  }

  /**
   * Looks for the internal id in this order: the output row's "internalid", then the record's
   * "internalid", "searchrow_internalid" and "searchrow_internalid_internalid"; null when all are
   * missing.
   */
  private static String findInternalId(ConfigSource primaryRow, ConfigSource fallbackRow) throws ConnectorException
  {
    String internalId = null;

    if (primaryRow.getValue("internalid") != null) internalId = primaryRow.getValue("internalid");
    if (internalId == null) internalId = fallbackRow.getValue("internalid");
    if (internalId == null) internalId = fallbackRow.getValue("searchrow_internalid");
    if (internalId == null) internalId = fallbackRow.getValue("searchrow_internalid_internalid");
    return internalId;
  }

  /**
   * Writes the four custom value list fields under fixed names; in streaming mode after the first
   * record the row carries only what beginResult copied from the record.
   */
  private void addCustomValueList(String recordName, ConfigSource row) throws ConnectorException
  {
    beginResult(row);
    if ((resultMode != 0) || (!firstPassDone)) {
      addField("", recordName, "value", "customValueList_customValue_value", row.getValue("customValueList_customValue_value"));

      addField("", recordName, "valueId", "customValueList_customValue_valueId", row.getValue("customValueList_customValue_valueId"));

      addField("", recordName, "isInactive", "customValueList_customValue_isInactive", row.getValue("customValueList_customValue_isInactive"));

      addField("", recordName, "abbreviation", "customValueList_customValue_abbreviation", row.getValue("customValueList_customValue_abbreviation"));
    }

    endResult();
  }

  /**
   * Copies a record into currentResult in four steps: single-valued keys, "searchRow_" keys and
   * explicit id fields, then mapped search columns and custom fields for the table or for each
   * join, and finally inline counts and date truncation. reset is the caller's "already started"
   * flag.
   */
  private void fillColumns(ConfigSource row, int defaultIndex, ArrayList<JoinInfo> joinBag, String tableName, String customRecordType, boolean reset) throws ConnectorException
  {
    String prefix = null;
    String[] columns = null;

    // The key pass runs when collecting rows, on the first pass, or when this record has more
    // attributes than the previous one.
    if ((resultMode != 0) || (!reset) || (resultCount < row.getAttributeMap().size())) {
      columns = null;

      // On the first record or when collecting, every key is used; later only keys not yet seen by
      // filterNewStrings.
      if ((resultCount == 0) || (resultMode != 0))
        columns = row.getKeys("*");
      else {
        columns = filterNewStrings(row.getKeys("*"));
      }

      for (int i = 0; i < columns.length; i++) {
        // Dotted keys are skipped here.
        if (columns[i].indexOf('.') > -1) {
          continue;
        }
        prefix = StringUtils.toIdentifier(columns[i]);
        // Only keys with exactly one value are copied here; repeated values are handled by the
        // custom-field and mapped-column passes.
        if (row.getCount(prefix) != 1)
          continue;
        String value = row.getValue(prefix);
        String columnName = prefix;
        // Every "_searchvalue" part is removed, so "email_searchvalue" is written as "email".
        if (columnName.contains("_searchvalue")) {
          columnName = columnName.replaceAll("_searchvalue", "");
        }
        if (joinBag == null) {
          addField("", tableName, columnName, columns[i], value);
        }
        else if (currentResult.hasAttributeMap()) {
          if (valueMap.containsKey(columns[i]))
            valueMap.put(columnName, valueMap.get(columns[i]));
          else
            currentResult.setValue(columnName, value);
        }
        else {
          currentResult.setValue(columnName, value);
        }
      }
      String[] filterColumns = row.getKeys("searchRow_*");
      for (int i = 0; i < filterColumns.length; i++) {
        String prefixed = filterColumns[i];
        // Drops the ten-character "searchRow_" prefix, so "searchRow_amount" is written as
        // "amount".
        String unprefixed = prefixed.substring(10);
        String value = row.getValue(prefixed);
        addField("", tableName, unprefixed, filterColumns[i], value);
      }

      if (!StringUtils.isNullOrEmpty(row.getValue("internalid_searchvalue_internalid")))
        addField("", tableName, "internalid", "internalid_searchvalue_internalid", row.getValue("internalid_searchvalue_internalid"));

      if (!StringUtils.isNullOrEmpty(row.getValue("externalid_searchvalue_externalid")))
        addField("", tableName, "externalid", "externalid_searchvalue_externalid", row.getValue("externalid_searchvalue_externalid"));
    }

    // Without a join, mapped columns are written only when the key pass would also run, but custom
    // fields are written for every record.
    if (joinBag == null) {
      if ((!reset) || (resultMode != 0) || (resultCount < row.getAttributeMap().size())) {
        addMappedFields(row, tableName, defaultIndex, "", "", false);
      }
      addCustomFields(apiYear, this.columnMaps.get(tableName.toLowerCase()), row, "", "", tableName);

    }
    else
    {
      String[] dynamicFields = null;
      String joinType = null;

      for (JoinInfo join : joinBag)
      {
        // A join to another table that uses one of the two advanced searches applies only when the
        // record's "<alias>_type_searchvalue" equals the join's search type; other joins apply to
        // every record.
        if ((!join.tableName.equals(tableName)) && ((join.searchName.equals("TransactionSearchAdvanced")) || (join.searchName.equals("ItemSearchAdvanced")))) {
          joinType = row.getValue(join.alias + "_type_searchvalue");
          if ((joinType == null) || (!join.searchType.equals(joinType))) {
            continue;
          }
        }
        // Mapped columns of the joined table are read under "<alias>_" and written under
        // "<table>."; a type match sets addToBag.
        if ((joinType != null) || (!firstPassDone) || (resultMode != 0) || (resultCount < row.getAttributeMap().size())) {
          addMappedFields(row, join.tableName, defaultIndex, join.alias + "_", join.tableName + ".", joinType != null);
        }
        addCustomFields(apiYear, this.columnMaps.get(join.tableName.toLowerCase()), row, join.alias + "_", join.tableName + ".", join.tableName);
        // In streaming mode after the first record, a join without a type match skips copying its
        // id and alias keys.
        if ((joinType == null) && (firstPassDone) && (resultMode == 0)) continue;
        if (currentResult.getCount(join.alias + "_internalid_internalid") == 1) {
          addFieldValue(join.recordName + ".", join.tableName, "internalid", join.alias + "_internalid_internalid", currentResult.getValue(join.alias + "_internalid_internalid"), joinType != null, false);
        }

        // Every "<alias>_" key is copied with the alias and any trailing "_searchvalue" removed;
        // with alias "c", "c_email_searchvalue" becomes "email".
        dynamicFields = currentResult.getKeys(join.alias + "_*");
        for (int i = 0; i < dynamicFields.length; i++) {
          String fieldName = dynamicFields[i].substring(join.alias.length() + 1);
          if (fieldName.endsWith("_searchvalue")) {
            fieldName = fieldName.substring(0, fieldName.lastIndexOf("_searchvalue"));
          }
          addFieldValue(join.recordName + ".", join.tableName, fieldName, dynamicFields[i], currentResult
            .getValue(dynamicFields[i]), joinType != null, false);
        }
      }
    }

    // InlineCount puts the total into the count columns of every row.
    if (searchType.equals("InlineCount")) {
      ConnectionSetup.writeCount(countFields, row
        .getValue("totalrecords"), currentResult);
    }

    for (ColumnInfo col : nonCustomColumns) {
      String value = currentResult.getValue(col.name);
      if (StringUtils.isNullOrEmpty(value)) continue;
      addField("", tableName, col.name, null, value.substring(0, 10));
    }
  }

  /**
   * Saves paging state once, on the first page of a new search: only when none exists, the search
   * is not count-only, no rows@next was given and the response carries a search id. totalpages
   * falls back to -1 when missing or not a number.
   */
  private void initPageState(ConfigSource results) throws ConnectorException {
    if ((pageState != null) || ("CountOnly".equals(searchType))) return;

    if ((context.getParameter("rows@next") != null) || (StringUtils.isNullOrEmpty(results.getValue("searchid")))) {
      return;
    }

    pageState = new PageState();
    pageState.totalPages = StringUtils.toInt(results.getValue("totalpages"), -1);
    pageState.searchId = results.getValue("searchid");
    ((StateStore)context.getAttribute("statestore")).put("pageobj", pageState);
    pageProvider.setPageMode("2");
  }

  /**
   * Writes every search column found in the record at index defaultIndex under its column name;
   * keys are read with prefix and written with filterPrefix. Date (91) and time (92) values are
   * reformatted with the user's timezone offset.
   */
  private void addMappedFields(ConfigSource val, String tableName, int defaultIndex, String prefix, String filterPrefix, boolean addToBag)
    throws ConnectorException
  {
    Hashtable rawRawColumnLookup = this.rawColumnMaps.get(tableName.toLowerCase());
    Enumeration columnKeys = rawRawColumnLookup.keys();
    while (columnKeys.hasMoreElements()) {
      String key = (String)columnKeys.nextElement();
      ColumnInfo column = (ColumnInfo)rawRawColumnLookup.get(key);

      if (val.getCount(prefix + key) > defaultIndex) {
        String value = val.getValueAt(prefix + key, defaultIndex);
        int native_type = column.sqlType;
        // 91 = java.sql.Types.DATE, 92 = java.sql.Types.TIME
        if ((native_type == 91) && (!StringUtils.isNullOrEmpty(value))) {
          value = formatDate(timezoneOffset, value);
        }
        if ((native_type == 92) && (!StringUtils.isNullOrEmpty(value))) {
          value = formatTime(timezoneOffset, value);
        }
        addFieldValue(filterPrefix, tableName, column.name, prefix + key, value, addToBag, false);
      } else if ((resultMode == 0) && (!joinColumnsByKey.containsKey(tableName + "." + column.name.toLowerCase())) && (!includeChildTables))
      {
        rawRawColumnLookup.remove(key);
      }
    }
  }

  /**
   * Walks the parallel custom-field arrays of a record by index, using the internal id count as
   * the length. An entry with empty id or script id keeps the previous one, so follow-on entries
   * extend the same field. Multi-select values are gathered as CSV and flushed when a new id
   * starts or at the end; other fields are written with their id, external id and type id.
   */
  private void addCustomFields(int defaultTypeFamily, Hashtable<String, ColumnInfo> customRawColumnLookup, ConfigSource val, String prefix, String filterPrefix, String tableName)
    throws ConnectorException
  {
    String idColumn = prefix + "customfieldlist_customfield_internalid";
    String scriptColumn = prefix + "customfieldlist_customfield_scriptid";
    StringBuilder valuesInternalIds = new StringBuilder();
    StringBuilder valuesExternalIds = new StringBuilder();
    StringBuilder valuesTypeIds = new StringBuilder();
    StringBuilder valuesNames = new StringBuilder();
    ColumnInfo column = null; ColumnInfo mappedColumn = null;
    String id = ""; String internalId = "";
    int length = val.getCount(idColumn);

    for (int i = 0; i < length; i++)
    {
      String nextId = val.getValueAt(idColumn, i);
      String nextField = val.getValueAt(scriptColumn, i);
      // A new non-empty id after gathered multi-select names means the previous field is complete,
      // so it is written before the buffers are cleared.
      if ((!StringUtils.isNullOrEmpty(nextId)) && (valuesNames.length() > 0)) {
        addMultiSelectValues(filterPrefix, column, valuesInternalIds, valuesExternalIds, valuesTypeIds, valuesNames, tableName);
        valuesNames.setLength(0);
        valuesInternalIds.setLength(0);
        valuesExternalIds.setLength(0);
        valuesTypeIds.setLength(0);
      }

      id = !StringUtils.isNullOrEmpty(nextId) ? nextId.toLowerCase() : id;
      internalId = !StringUtils.isNullOrEmpty(nextField) ? nextField.toLowerCase() : internalId;

      // Entries whose script id or id is not a known custom column are skipped; column keeps
      // whatever it held before.
      if ((!customRawColumnLookup.containsKey(internalId)) && (!customRawColumnLookup.containsKey(id))) {
        continue;
      }
      if ((!StringUtils.isNullOrEmpty(internalId)) && (customRawColumnLookup.containsKey(internalId)))
        column = customRawColumnLookup.get(internalId);
      else if (!StringUtils.isNullOrEmpty(id)) {
        column = customRawColumnLookup.get(id);
      }
      mappedColumn = null;
      // mappedColumn uses only this entry's own values, so a follow-on entry with empty ids gets
      // no single-value write.
      if ((!StringUtils.isNullOrEmpty(nextField)) && (customRawColumnLookup.containsKey(nextField)))
        mappedColumn = customRawColumnLookup.get(nextField);
      else if (!StringUtils.isNullOrEmpty(nextId)) {
        mappedColumn = customRawColumnLookup.get(nextId);
      }
      if (column != null) {
        String fieldName = column.name;
        String value = "";
        // For example a multi-select with id "12" at index 0 and empty ids at index 1 gathers both
        // names, such as "A","B", and writes them when flushed.
        if (column.internalType.equals("_multipleSelect")) {
          appendCsvValue(valuesNames, val.getValueAt(prefix + "customfieldlist_customfield_value_name", i), true);
          appendCsvValue(valuesInternalIds, val.getValueAt(prefix + "customfieldlist_customfield_value_internalid", i), false);
          appendCsvValue(valuesExternalIds, val.getValueAt(prefix + "customfieldlist_customfield_value_externalid", i), false);
          appendCsvValue(valuesTypeIds, val.getValueAt(prefix + "customfieldlist_customfield_value_typeid", i), false);
        }
        else if (mappedColumn != null)
        {
          value = val.getValueAt(prefix + "customfieldlist_customfield_value", i);

          // The search value wins over the value name, which wins over the plain value.
          if (!StringUtils.isNullOrEmpty(val.getValueAt(prefix + "customfieldlist_customfield_searchvalue", i)))
            value = val.getValueAt(prefix + "customfieldlist_customfield_searchvalue", i);
          else if (!StringUtils.isNullOrEmpty(val.getValueAt(prefix + "customfieldlist_customfield_value_name", i))) {
            value = val.getValueAt(prefix + "customfieldlist_customfield_value_name", i);
          }

          if ((mappedColumn.internalType.equals("_date")) && (!StringUtils.isNullOrEmpty(value)))
            value = formatDate(timezoneOffset, value); else {
            if ((mappedColumn.internalType.equals("_timeOfDay")) && (!StringUtils.isNullOrEmpty(value)))
            {
              value = formatTime(timezoneOffset, value);
            }
          }
          addFieldValue(filterPrefix, tableName, fieldName, null, value, false, true);

          // One trailing underscore is trimmed before the id suffixes are added, so "field_" gives
          // "field_internalid".
          if (fieldName.lastIndexOf('_') == fieldName.length() - 1) fieldName = fieldName.substring(0, fieldName.length() - 1);

          String idValue = val.getValueAt(prefix + "customfieldlist_customfield_value_internalid", i);

          if (idValue == null) {
            idValue = val.getValueAt(prefix + "customfieldlist_customfield_searchvalue_internalid", i);
          }
          addFieldValue(filterPrefix, tableName, fieldName + "_internalid", null, idValue, false, true);

          idValue = val.getValueAt(prefix + "customfieldlist_customfield_value_externalid", i);

          if (idValue == null) {
            idValue = val.getValueAt(prefix + "customfieldlist_customfield_searchvalue_externalid", i);
          }
          addFieldValue(filterPrefix, tableName, fieldName + "_externalid", null, idValue, false, true);

          idValue = val.getValueAt(prefix + "customfieldlist_customfield_value_typeid", i);

          if (idValue == null) {
            idValue = val.getValueAt(prefix + "customfieldlist_customfield_searchvalue_typeid", i);
          }

          addFieldValue(filterPrefix, tableName, fieldName + "_typeid", null, idValue, false, true);
        }
      }
    }

    if (valuesNames.length() > 0) {
      // When the value arrays are longer than the id array, the extra entries are multi-select
      // values of the last field and are appended before the final flush.
      if (length < val.getCount(prefix + "customfieldlist_customfield_value_internalid")) {
        int newLength = val.getCount(prefix + "customfieldlist_customfield_value_internalid");
        for (int i = length; i < newLength; i++) {
          appendCsvValue(valuesNames, val.getValueAt(prefix + "customfieldlist_customfield_value_name", i), true);
          appendCsvValue(valuesInternalIds, val.getValueAt(prefix + "customfieldlist_customfield_value_internalid", i), false);
          appendCsvValue(valuesExternalIds, val.getValueAt(prefix + "customfieldlist_customfield_value_externalid", i), false);
          appendCsvValue(valuesTypeIds, val.getValueAt(prefix + "customfieldlist_customfield_value_typeid", i), false);
        }
      }
      addMultiSelectValues(filterPrefix, column, valuesInternalIds, valuesExternalIds, valuesTypeIds, valuesNames, tableName);
      valuesNames.setLength(0);
      valuesInternalIds.setLength(0);
      valuesExternalIds.setLength(0);
      valuesTypeIds.setLength(0);
    }
  }

  /**
   * Appends one double-quoted CSV item, comma-separated from earlier ones; null becomes "".
   * Embedded quotes are doubled only when quote is true, so a"b gives "a""b" while ids are wrapped
   * without escaping.
   */
  private static void appendCsvValue(StringBuilder buffer, String value, boolean quote)
  {
    if (value == null) {
      value = "";
    }
    if (buffer.length() > 0) {
      buffer.append(",");
    }
    if (quote) {
      value = value.replace("\"", "\"\"");
    }
    buffer.append("\"" + value + "\"");
  }

  /**
   * Writes the gathered names under the label column, and the ids, external ids and type ids under
   * the column name (one trailing '_' trimmed) plus "_internalids", "_externalids" and "_typeids".
   */
  private void addMultiSelectValues(String prefix, ColumnInfo labelColumn, StringBuilder ids, StringBuilder externalIds, StringBuilder typeIds, StringBuilder values, String tableName)
    throws ConnectorException
  {
    String labelColumnName = labelColumn.name;
    addField(prefix, tableName, labelColumnName, null, values.toString());
    if (labelColumnName.lastIndexOf('_') == labelColumnName.length() - 1)
      labelColumnName = labelColumnName.substring(0, labelColumnName.length() - 1);
    addField(prefix, tableName, labelColumnName + "_internalids", null, ids.toString());
    addField(prefix, tableName, labelColumnName + "_externalids", null, externalIds.toString());
    addField(prefix, tableName, labelColumnName + "_typeids", null, typeIds.toString());
  }

  /**
   * Plain write: no search value to prefer and not a custom field.
   */
  private void addField(String prefix, String tableName, String columnName, String searchValueColumnName, String value)
    throws ConnectorException
  {
    addFieldValue(prefix, tableName, columnName, searchValueColumnName, value, false, false);
  }

  /**
   * Writes one value into currentResult; names are lowercased first. On a row with an attribute
   * map the value is set directly unless the search-value column has an entry in valueMap; then a
   * custom-field call sets the value and any other call copies that entry under the lowercased
   * target.
   */
  private void addFieldValue(String matchPrefix, String tableName, String columnName, String searchValueColumnName, String value, boolean hasSearchValue, boolean bypassSearchValue)
    throws ConnectorException
  {
    columnName = columnName.toLowerCase();
    if (!StringUtils.isNullOrEmpty(searchValueColumnName)) {
      searchValueColumnName = searchValueColumnName.toLowerCase();
    }
    // Target choice: a selected table.column key writes to every alias mapped to it. Otherwise
    // includeChildTables, or any call but a custom field's (bypassSearchValue), writes under
    // prefix plus column, so a column the driver evaluates but did not select (InternalId) is
    // there. Otherwise the custom field is written under its identifier.
    if (joinColumnsByKey.containsKey(tableName + "." + columnName)) {
      List aliases = (List)joinColumnsByKey.get(tableName + "." + columnName);
      for (int i = 0; i < aliases.size(); i++) {
        if (currentResult.hasAttributeMap()) {
          if ((hasSearchValue) || (StringUtils.isNullOrEmpty(searchValueColumnName)) || (!valueMap.containsKey(searchValueColumnName))) {
            currentResult.setValue((String)aliases.get(i), value);
          } else if (bypassSearchValue)
            currentResult.setValue((String)aliases.get(i), value);
          else
            valueMap.put(((String)aliases.get(i)).toLowerCase(), valueMap.get(searchValueColumnName));
        }
        else {
          // Rows without an attribute map get identifier-safe names.
          currentResult.setValue(StringUtils.toIdentifier((String)aliases.get(i)), value);
        }
      }
    } else if (this.includeChildTables || !bypassSearchValue) {
      if (currentResult.hasAttributeMap()) {
        if ((hasSearchValue) || (StringUtils.isNullOrEmpty(searchValueColumnName)) || (!valueMap.containsKey(searchValueColumnName))) {
          currentResult.setValue(matchPrefix + columnName, value);
        } else if (bypassSearchValue) {
          currentResult.setValue((matchPrefix + columnName).toLowerCase(), value);
        }
        else {
          valueMap.put((matchPrefix + columnName).toLowerCase(), valueMap.get(searchValueColumnName));
        }
      }
      else currentResult.setValue(StringUtils.toIdentifier(matchPrefix + columnName), value);


    }
    else if (bypassSearchValue) {
      // A custom field outside select-all is written under its identifier-safe name.
      currentResult.setValue(StringUtils.toIdentifier(matchPrefix + columnName), value);
    }
  }

  /**
   * Indexes custom columns only. A column is skipped when its script id and original script id are
   * each empty or already present, so the first definition wins.
   */
  private void indexCustomColumns(ColumnDefinition[] columnDefinitions, Hashtable<String, ColumnInfo> customRawColumnLookup) throws ConnectorException {
    String name = "";
    String origname = "";
    for (ColumnDefinition colDef : columnDefinitions) {
      if (StringUtils.toBoolean(colDef.getAttribute("other:iscustom"), false)) {
        name = StringUtils.ifNull(colDef.getAttribute("other:scriptid"), "").toLowerCase();
        origname = StringUtils.ifNull(colDef.getAttribute("other:origscriptid"), "").toLowerCase();
        if (((StringUtils.isNullOrEmpty(name)) || (customRawColumnLookup.containsKey(name))) && ((StringUtils.isNullOrEmpty(origname)) || (customRawColumnLookup.containsKey(origname))))
        {
          continue;
        }
        ColumnInfo col = new ColumnInfo();
        col.name = colDef.getName();

        // When the internal column name has a '.', the output name loses its last '_' part, so
        // "custfield_a" becomes "custfield".
        if ((colDef.getAttribute("other:internalcolumnname").indexOf('.') > -1) && (col.name.indexOf('_') > -1)) {
          col.name = col.name.substring(0, col.name.lastIndexOf('_'));
        }
        col.internalType = StringUtils.ifNull(colDef.getAttribute("other:internaltype"), "");
        col.sqlType = colDef.getSqlType();
        // The same ColumnInfo is reachable by script id, original script id and internal id, all
        // lowercased.
        customRawColumnLookup.put(StringUtils.ifNull(colDef.getAttribute("other:scriptid"), "").toLowerCase(), col);

        if (!StringUtils.isNullOrEmpty(colDef.getAttribute("other:origscriptid"))) {
          customRawColumnLookup.put(StringUtils.ifNull(colDef.getAttribute("other:origscriptid"), "").toLowerCase(), col);
        }
        if (!StringUtils.isNullOrEmpty(colDef.getAttribute("other:internalid"))) {
          customRawColumnLookup.put(StringUtils.ifNull(colDef.getAttribute("other:internalid"), "").toLowerCase(), col);
        }
      }
    }
  }

  /**
   * Indexes columns by the name the response uses. The internal column name is lowercased with ','
   * and '.' turned into '_', so "a,b.c" becomes "a_b_c".
   */
  private void indexSearchColumns(ColumnDefinition[] columnDefinitions, Hashtable<String, ColumnInfo> rawColumnLookup) throws ConnectorException
  {
    String name = "";
    String origname = "";
    for (ColumnDefinition colDef : columnDefinitions) {
      name = colDef.getAttribute("other:internalcolumnname");

      if (!StringUtils.isNullOrEmpty(name)) {
        name = name.toLowerCase().replace(',', '_').replace('.', '_');
      }

      origname = StringUtils.ifNull(colDef.getAttribute("other:searchcolumn"), "");

      boolean custom = StringUtils.toBoolean(colDef.getAttribute("other:iscustom"), false);

      String searchValueName = name;
      String skey = "";
      // skey is the text after the first character 95 when that character is neither first nor
      // last in name; otherwise it stays empty.
      if ((!StringUtils.isNullOrEmpty(name)) && (name.indexOf(95) > 0) && (name.indexOf(95) < name.length() - 1)) {
        skey = name.substring(name.indexOf(95) + 1);
      }
      // A flattened name that differs from the column's own lowercased name is the key.
      if ((!StringUtils.isNullOrEmpty(name)) && (!name.equals(colDef.getName().toLowerCase()))) {
        ColumnInfo col = new ColumnInfo();
        col.name = colDef.getName();
        col.internalType = StringUtils.ifNull(colDef.getAttribute("other:internaltype"), "");
        col.sqlType = colDef.getSqlType();
        rawColumnLookup.put(name, col);
      }
      else if ((!custom) && (!StringUtils.isNullOrEmpty(origname)) && (!searchValueName.equalsIgnoreCase(origname))) {
        if ((skey.equalsIgnoreCase("internalid")) || (skey.equals(""))) {
          ColumnInfo col = new ColumnInfo();
          col.name = colDef.getName();
          col.internalType = StringUtils.ifNull(colDef.getAttribute("other:internaltype"), "");
          col.sqlType = colDef.getSqlType();
          rawColumnLookup.put(origname + "_searchvalue" + (skey.equals("") ? "" : new StringBuilder().append("_").append(skey).toString()), col);
        }
      }
    }
  }

  /**
   * Collects non-custom columns of SQL type 91 for the ten-character truncation done after each
   * row.
   */
  private static List<ColumnInfo> getNonCustomColumns(ColumnDefinition[] columnDefinitions) throws ConnectorException {
    List nonCustomColumns = new ArrayList();
    for (ColumnDefinition colDef : columnDefinitions) {
      ColumnInfo col = new ColumnInfo();
      boolean custom = StringUtils.toBoolean(colDef.getAttribute("other:iscustom"), false);
      int native_type = colDef.getSqlType();
      if ((native_type == 91) && (!custom)) {
        col.name = colDef.getName();
        col.internalType = StringUtils.ifNull(colDef.getAttribute("other:internaltype"), "");
        col.sqlType = native_type;
        nonCustomColumns.add(col);
      }
    }
    return nonCustomColumns;
  }

  /**
   * Joins the internal names of aggregate columns with commas, each name's own commas turned into
   * '_', so "itemList,item" is listed as "itemList_item". A plain customFieldList is left out.
   * With a list name and the preference set, "<listName>,x,customFieldList" is left out too. No
   * aggregate columns gives "".
   */
  private static String buildAggregateList(String listName, boolean userPrefered, ColumnDefinition[] columnDefinitions) throws ConnectorException
  {
    String aggregateColumns = "";

    for (ColumnDefinition colDef : columnDefinitions) {
      if ("aggregate".equals(colDef.getAttribute("other:internaltype"))) {
        String aggregateColumn = StringUtils.ifNull(colDef.getAttribute("other:internalcolumnname"), "");
        if ((aggregateColumn.equals("customFieldList")) || 
          ((!StringUtils.isNullOrEmpty(listName)) && (userPrefered) && (aggregateColumn.startsWith(listName)) && (aggregateColumn.endsWith("customFieldList")) && (StringUtils.split(aggregateColumn, ',').length == 3)))
        {
          continue;
        }
        if (aggregateColumns.length() > 0) aggregateColumns = aggregateColumns + ",";
        aggregateColumns = aggregateColumns + aggregateColumn.replace(",", "_");
      }
    }

    return aggregateColumns;
  }

  /**
   * Builds the join bag for one "table=alias" entry from the table's service info; the identifier
   * loses one trailing '_'.
   */
  private JoinInfo createBag(ConnectionContext ctxt, String table, String alias) throws ConnectorException {
    String requestType = query.getSource().findTable(table).getQualifiedName();
    ServiceEndpoint rinfo = ConnectionSetup.getTableInfo((ConfigProperties)ctxt.getAttribute("connection"), null, null, requestType, true, true);
    JoinInfo filter = new JoinInfo();
    filter.recordName = rinfo.getName();
    filter.identifier = StringUtils.toIdentifier(rinfo.getName());
    String tmpTable = filter.identifier;
    if (filter.identifier.lastIndexOf('_') == filter.identifier.length() - 1) {
      filter.identifier = tmpTable.substring(0, filter.identifier.length() - 1);
    }
    filter.alias = alias;
    filter.searchName = StringUtils.ifNull(rinfo
      .getAttribute("other:searchname"), "");
    filter.searchType = StringUtils.ifNull(rinfo
      .getAttribute("other:searchtype"), "");
    filter.tableName = table;
    return filter;
  }

  /**
   * Starts currentResult for one record: a streamed row in mode 0, a detached row otherwise. The
   * record's attribute map and properties are shared, and valueMap points at the same map.
   */
  private void beginResult(ConfigSource row) throws ConnectorException {
    if (resultMode != 0) currentResult = context.createRow();
    else
      currentResult = context.beginRow();
    currentResult.setCaseInsensitive(true);
    currentResult.setAttributeMap(row.getAttributeMap());
    currentResult.setProperties(row.getProperties());
    valueMap = row.getAttributeMap();
  }

  /**
   * Marks that a row has gone out; mode 0 finishes the streamed row, other modes keep it in
   * results.
   */
  private void endResult() throws ConnectorException {
    searchStarted = true;
    if (resultMode == 0) context.endRow();
    else
      results.add(currentResult);
  }

  public List<ConfigSource> getResults()
  {
    return this.results;
  }

  /**
   * Returns, in order, the keys never seen before and records them, so a key appears in at most
   * one call's result; with "a" seen, [a, b, b] gives [b].
   */
  private String[] filterNewStrings(String[] source) {
    List newStringList = new ArrayList();
    for (String s : source) {
      if (seenSearchNames.contains(s)) continue;
      seenSearchNames.add(s);
      newStringList.add(s);
    }
    String[] newStringArray = new String[newStringList.size()];
    for (int i = 0; i < newStringList.size(); i++)
      newStringArray[i] = ((String)newStringList.get(i));
    return newStringArray;
  }

  /**
   * Listener entry for each returned record. Paging state is saved first, then the record goes to
   * exactly one handler: the count row, a custom value list, a join, a plain table or a sub-list,
   * in that order of checks.
   */
  @Override
  public void handleResult(ConfigSource row) throws ConnectorException {
    initPageState(row);
    lastResult = row;
    beginResult(row);
    if (searchType.equals("CountOnly")) {
      if (!firstPassDone) {
        ConnectionSetup.writeCount(countFields, row
          .getValue("totalrecords"), currentResult);
        endResult();
      }
    }
    else if ((isCustomRecord) && ("GetList".equals(recordInfo.getAttribute("other:searchname")))) {
      addCustomValueList(recordType, row);
    }
    else if (filterStrings.length > 0) {
      runJoinedSearch(joinBags, tableName, recordType, row);
    }
    else if (StringUtils.isNullOrEmpty(listName))
      runTableSearch(tableName, recordType, row);
    else {
      collectTableColumns(listName, tableName, recordType, row);
    }
    // Set after the handler so the first record is handled as a first pass; resultCount then holds
    // this record's size for the next comparison.
    firstPassDone = true;
    resultCount = row.getAttributeMap().size();
  }
}
