/*
 * Runs a "deleted records" query against NetSuite for the table named in the select, and pages
 * through the results. execute chooses a path from the "rows@next" token. An empty token clears
 * saved paging state and asks for GetDeleted page 1. A "GetDeleted|…" token asks for a later
 * GetDeleted page. Any other token continues a saved search, using the search id stored as a
 * PageState under "pageobj". Each request passes this object as the listener, so addResult fills
 * recordList. processSearchResults then walks those records, advances the context once for each,
 * and writes the next token to the PageProvider. searchType records which path ran last.
 */
package MivoVel;

import java.util.HashMap;

public class GetDeletedSearchExecutor extends NetSuiteRequestBuilder implements RecordListener, Describable
{
  private ConnectionContext context2;
  private String searchType;
  private String pageToken = null;

  public GetDeletedSearchExecutor ()
  {
    // Set to an empty string so the equals checks in processSearchResults never see null.
    searchType = "";
  }

  @Override
  public String getSearchKey()
  {
    return "";
  }

  @Override
  public void execute(ConnectionContext request) throws ConnectorException
  {
    context2 = request;
    initialize (request);

    addSecondaryFilters();

    //check API version
    double apiVersion = getApiVersion(requestParams);

    ConfigProperties config = (ConfigProperties)context2.getAttribute("connection");
    ServiceEndpoint endpoint = ConnectionSetup.buildEndpoint(config, null, null, query.getSelect().getTableName(), true, true);

    // Tables whose endpoint turns off "supportgetdeleted" yield no rows; at most a log line is
    // written.
    if (!StringUtils.toBoolean(endpoint.findOption("supportgetdeleted"), true))
    {
      // log only when a log file is set and the verbosity is above 1
      String logFile = connection.getSetting("logfile");
      // Verbosity defaults to 1 when the setting is missing or does not parse, which turns logging
      // off.
      int verbosity = 1;
      if (!StringUtils.isEmpty(connection.getSetting("verbosity")))
        verbosity = StringUtils.toInt(connection.getSetting("verbosity"), 1);
      if (!StringUtils.isEmpty(logFile) && verbosity > 1)
      {
        Logger oLog = LogManager.getLogger(logFile);
        oLog.log(verbosity, "Unable to execute a GetDeleted query on the table " + endpoint.getPrefix() + ". It is not supported by NetSuite.");
      }
      return;
    }

    String listName = StringUtils.defaultString(endpoint.findOption("other:listname"), "");

    NetsuiteQueryTranslator oTranslator = new NetsuiteQueryTranslator();
    oTranslator.readSettings(connection);
    oTranslator.applyCriteria(query.getSelect());
    oTranslator.registerSearchMetadata(query.getSelect().getTable().getName(), ConnectionSetup.buildEndpoint(connection, null, null, query.getSelect().getTableName(), true, true));
    oTranslator.registerRecordDefinition(query.getSelect().getTable().getName(), ConnectionSetup.buildRecordDefinition(context2, query.getSelect().getTableName()));

    String pagetoken = context2.getParameter("rows@next");

    // First call. Clearing "pageobj" makes a later saved-search phase begin with a new search
    // instead of reusing an old search id.
    if (StringUtils.isEmpty(pagetoken))
    {
      StateStore log = (StateStore)context2.getAttribute("statestore");
      log.remove("pageobj");
      appendGetDeletedFilter(oTranslator, apiVersion, endpoint, listName);
      requestGetDeletedPage(apiVersion, "1", listName);
    }
    else if (pagetoken.startsWith("GetDeleted"))
    {
      // Splits on '|', so "GetDeleted|2|5" gives the parts GetDeleted, 2 and 5.
      String[] ops = StringUtils.split(pagetoken, true, '|');
      appendGetDeletedFilter(oTranslator, apiVersion, endpoint, listName);
      // Three or more parts carry a current page and a total. Two parts, such as the
      // "GetDeleted|3" that processSearchResults writes, just request that page.
      if (ops.length > 2)
      {
        int nCurrentPage = StringUtils.parseInt(ops[1]);
        int nTotalPages = StringUtils.parseInt(ops[2]);
        if (nCurrentPage < nTotalPages)
        {
          if (nCurrentPage + 1 < nTotalPages)
          {
            // With "GetDeleted|2|5" the prefix length is 10+1+1+2 = 14, so nothing trails it, and
            // pageToken becomes "GetDeleted|3|5"; page 2 itself is then requested.
            pageToken = ops[0] + "|" + (nCurrentPage + 1) + "|" + ops[2] + pagetoken.substring(ops[0].length() + ops[1].length() + ops[2].length() + 2);
          }
          else
          {
            // On the next-to-last page only the text after the counters is kept, with its leading
            // '|' removed.
            pageToken = pagetoken.substring(ops[0].length() + ops[1].length() + ops[2].length() + 2);
            if (pageToken.startsWith("|"))
              pageToken = pageToken.substring(1);
          }
          requestGetDeletedPage(apiVersion, ops[1], listName);
        }
      }
      else
        requestGetDeletedPage(apiVersion, ops[1], listName);
    }
    else
    {
      // This local variable shadows the pageToken field; it holds the saved search id, or stays
      // empty so that requestSearchPage builds a new search.
      String pageToken = "";
      String hint = pagetoken;
      PageState ps = (PageState)((StateStore)context2.getAttribute("statestore")).get("pageobj");
      if (ps != null)
      {
        pageToken = ps.searchId;
        // Saved state with no search id ends the call without a request.
        if (StringUtils.isEmpty(pageToken))
          return;
      }
      requestSearchPage(oTranslator, endpoint, pageToken, hint, listName);
    }
  }

  /**
   * Builds the <getDeletedFilter> XML and stores it as the "filter" request parameter. The date
   * operator depends on which bounds the query gave: both give "within" with searchValue2, only a
   * lower bound gives "onOrAfter", only an upper bound gives "onOrBefore", and with neither no
   * deletedDate element is written.
   */
  private void appendGetDeletedFilter(NetsuiteQueryTranslator oTranslator, double apiVersion, ServiceEndpoint endpoint, String listName) throws ConnectorException
  {
    //see what kind of getDeletedFilter we need to apply
    boolean bCustomTable = StringUtils.toBoolean(endpoint.findOption("other:iscustomtable"), false);
    // Custom tables whose search name is "GetList" are refused with an exception.
    if (bCustomTable && "GetList".equals(endpoint.findOption("other:searchname")))
    {
      throw JapaneseMessages.createException("GetDeleted", "Unable to get deleted results for {0}.", new Object[]{context2.getParameter("tablename")});
    }

    String startDate = oTranslator.getLowerDateBound();
    String endDate = oTranslator.getUpperDateBound();
    String compareOper = "onOrAfter";

    StringBuilder sFilter = new StringBuilder();
    sFilter.append("      <getDeletedFilter>\r\n");
    if (!StringUtils.isEmpty(startDate))
    {
      if (!StringUtils.isEmpty(endDate))
        compareOper = "within";
      sFilter.append(String.format("        <deletedDate operator=\"%1$s\" xmlns=\"urn:core_%2$s.platform.webservices.netsuite.com\">\r\n", compareOper, getVersionFromConfig(connection)));
      sFilter.append(String.format("          <searchValue>%1$s</searchValue>\r\n", startDate));
      if (!StringUtils.isEmpty(endDate))
        sFilter.append(String.format("          <searchValue2>%1$s</searchValue2>\r\n", endDate));
      sFilter.append("        </deletedDate>\r\n");
    }
    else if (!StringUtils.isEmpty(endDate))
    {
      compareOper = "onOrBefore";
      sFilter.append(String.format("        <deletedDate platformCore:operator=\"%1$s\" xmlns=\"urn:core_%2$s.platform.webservices.netsuite.com\">\r\n", compareOper, getVersionFromConfig(connection)));
      sFilter.append(String.format("          <searchValue>%1$s</searchValue>\r\n", endDate));
      sFilter.append("        </deletedDate>\r\n");
    }

    if (bCustomTable)
    {

      sFilter.append(String.format("        <type platformCore:operator=\"anyOf\" xmlns=\"urn:core_%1$s.platform.webservices.netsuite.com\">\r\n           <searchValue>customRecord</searchValue>\r\n        </type>\r\n", getVersionFromConfig(connection)));
      // scriptId narrows custom records only when the API version is 2015 or later and the
      // endpoint has a script id.
      if (apiVersion >= 2015.0 && !StringUtils.isEmpty(endpoint.findOption("other:scriptid")))
        sFilter.append(String.format("        <scriptId platformCore:operator=\"is\" xmlns=\"urn:core_%1$s.platform.webservices.netsuite.com\">%2$s</scriptId>\r\n", getVersionFromConfig(connection), endpoint.findOption("other:scriptid")));
    }
    else
    {
      String typeValue = endpoint.getPrefix();
      if (!StringUtils.isEmpty(listName) && typeValue.indexOf("_" + listName) > -1)
      {
        // Removes the "_listName" suffix: prefix "SalesOrder_items" with list "items" leaves
        // "SalesOrder", which the next step turns into "salesOrder".
        typeValue = typeValue.substring(0, typeValue.indexOf("_" + listName));
      }
      //lowercase first letter
      typeValue = typeValue.substring(0, 1).toLowerCase() + typeValue.substring(1);
      sFilter.append(String.format("        <type operator=\"anyOf\" xmlns=\"urn:core_%1$s.platform.webservices.netsuite.com\">\r\n          <searchValue>%2$s</searchValue>\r\n        </type>\r\n", getVersionFromConfig(connection), typeValue));
    }

    sFilter.append("      </getDeletedFilter>\r\n");
    requestParams.setValue("filter", sFilter.toString());
  }

  /**
   * Requests one GetDeleted page. pageindex is sent only for API 2015 and later, with an empty
   * token meaning page 1. recordList is cleared first, so processSearchResults sees only this
   * page's records.
   */
  private void requestGetDeletedPage(double apiVersion, String pagetoken, String listName) throws ConnectorException
  {
    searchType = "GetDeleted";
    if (apiVersion >= 2015.0)
    {
      if (StringUtils.isEmpty(pagetoken))
        requestParams.setValue("pageindex", "1");
      else
        requestParams.setValue("pageindex", pagetoken);
    }

    recordList.clear();
    executeRequest(new SearchDeletedOperation(), context2, requestParams, this);
    processSearchResults(listName, pagetoken);
  }

  /**
   * Runs a body-fields-only search, 25 rows per page unless "Pagesize" is set. The search XML,
   * which asks only for internalId columns, is built only when no search id is known. Hint "1"
   * starts a new search; any other hint asks for a further page of an existing search id.
   */
  private void requestSearchPage(NetsuiteQueryTranslator oTranslator, ServiceEndpoint endpoint, String pagetoken, String hint, String listName) throws ConnectorException
  {
    searchType = "Search";

    requestParams.setValue("bodyfieldsonly", "true");
    if (!StringUtils.isEmpty(connection.getSetting("Pagesize")))
      requestParams.setValue("pagesize", connection.getSetting("Pagesize"));
    else
      requestParams.setValue("pagesize", "25");

    if (StringUtils.isEmpty(pagetoken))
    {
      String listURI = StringUtils.defaultString(endpoint.findOption("other:namespaceuri"), "");

      oTranslator.setDefaultSearchName(this.query.getVersion());
      String filterXml = "";
      String columnsXml = "";
      // Placeholders: 1 is the version, 2 the search namespace, 3 the search type name, 4 the
      // filter XML and 5 the columns XML.
      String searchFormat = "<search xmlns=\"urn:messages_%1$s.platform.webservices.netsuite.com\">\r\n" +
                            "  <searchRecord xmlns:platformSearch=\"%2$s\" xsi:type=\"platformSearch:%3$s\">\r\n" +
                            "%4$s%5$s" +
                            "  </searchRecord>\r\n" +
                            "</search>";
      String columnsFormat = "<platformSearch:columns><platformSearch:basic><platformCommon:internalId/></platformSearch:basic></platformSearch:columns>";

      String versionStr = getVersionFromConfig(connection);

      String searchName = StringUtils.defaultString(endpoint.findOption("other:searchname"), "");
      if (!StringUtils.isEmpty(searchName))
      {
        if (searchName.equals("TransactionSearchAdvanced") && !StringUtils.isEmpty(endpoint.findOption("other:searchtype")))
        {
          // change the namespace reference, specific to TransactionSearchAdvanced
          listURI = String.format("urn:sales_%1$s.transactions.webservices.netsuite.com", versionStr);
        }
        else if (searchName.equals("ItemSearchAdvanced") && !StringUtils.isEmpty(endpoint.findOption("other:searchtype")))
        {
          // change the namespace reference, specific to ItemSearchAdvanced
          listURI = String.format("urn:accounting_%1$s.lists.webservices.netsuite.com", versionStr);
        }
      }

      filterXml = oTranslator.getFilterXml();
      columnsXml = columnsFormat;

      String searchXml = String.format(searchFormat, versionStr, listURI, searchName, filterXml, columnsXml);
      requestParams.setValue("query", searchXml);
    }

    requestParams.setValue("searchid", pagetoken);
    requestParams.setValue("pageindex", hint);

    // recordList is cleared only when continuing a search that has an id.
    if (!StringUtils.isEmpty(pagetoken))
      recordList.clear();

    if (hint.equals("1"))
      executeRequest(new SearchOperation(), context2, requestParams, this);
    else
      executeRequest(new SearchMoreWithIdOperation(), context, requestParams, this);
    processSearchResults(listName, hint);
  }

  /**
   * Reads the paging data from the first record and sets the next token. For GetDeleted with hint
   * 1 and totalpages 3, the next token is "GetDeleted|2". When no more pages remain and a list
   * name exists, "1" is set; it does not start with "GetDeleted", so the next execute takes the
   * saved-search path with hint "1".
   */
  private void processSearchResults(String listName, String hintpage) throws ConnectorException
  {
    ConfigSource record;
    boolean isGetDeleted = searchType.equals("GetDeleted");
    HashMap keyIndex = (HashMap)context2.getAttribute("sharedkeyindex");
    PageProvider pp = (PageProvider)context2.getAttribute("pageprovider");

    // An empty GetDeleted page for a list table still moves on to the search phase.
    if (recordList.size() == 0 && !StringUtils.isEmpty(listName) && isGetDeleted)
    {
      pp.setNextPage("1");
    }

    int currentPage = StringUtils.toInt(hintpage, 0);

    for (int i = 0; i < recordList.size(); i++)
    {
      record = recordList.elementAt(i);

      // Turns session sharing on once, using the shared key index, before any rows are emitted.
      if (!context2.getSession().isShared() && keyIndex != null)
      {
        context2.getSession().setShared(true);
        context2.getSession().setSharedKeyIndex(keyIndex);
      }

      // Takes the internal id from the first non-empty of three columns, in this order.
      String intId = record.getValue("searchrow_internalid");
      if (StringUtils.isEmpty(intId))
        intId = record.getValue("record_internalid");
      if (StringUtils.isEmpty(intId))
        intId = record.getValue("internalid_searchvalue_internalid");

      if (!StringUtils.isEmpty(intId))
      {
        context2.setAttribute("InternalId", intId);
        context2.setAttribute("deleteby", "InternalId");
      }

      if (i == 0 && isGetDeleted) //record 0 carries the paging info
      {
        int totalPages = StringUtils.toInt(record.getValue("totalpages"), 0);
        if (totalPages > currentPage)
          pp.setNextPage("GetDeleted|" + (currentPage + 1));
        else if (!StringUtils.isEmpty(listName))
          pp.setNextPage("1");
      }
      else if (i == 0)
      {
        StateStore store = (StateStore)context2.getAttribute("statestore");
        PageState ps = (PageState)store.get("pageobj");
        // Saves the search id and page total only on the first search page. When state already
        // exists, no next page is set here.
        if (ps == null)
        {
          int totalPages = StringUtils.toInt(record.getValue("totalpages"), 0);
          ps = new PageState();
          ps.searchId = record.getValue("searchid");
          ps.totalPages = totalPages;
          store.put("pageobj", ps);

          // A hint of 0, or one that cannot be parsed, counts as page 1, so with totalpages 4 the
          // next token is "2".
          if (currentPage == 0) currentPage++;
          if (totalPages > currentPage)
          {
            pp.setNextPage((currentPage + 1) + "");
          }
        }
      }
      // Called once for each record, after that record's attributes are set.
      context2.advance();
    }
  }

  @Override
  public void addResult(ConfigSource record) throws ConnectorException
  {
    recordList.add(record);
  }

}
