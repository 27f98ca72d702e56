package MivoVel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Runs a posting transaction summary search and, when a ConvertToSubsidiary condition is given,
 * converts each amount into that subsidiary's currency using consolidated exchange rates. Rates
 * and subsidiary currencies live in static caches shared by all instances, with keys that start
 * with the user and account id.
 */
public class PostingSummaryCurrencyConverter extends NetsuiteConnector implements RecordListener, Describable {
	/** the list of fields we would like to run our search with by default. */
	private static final String defaultFields = 
			"        <platformCore:period>true</platformCore:period>\r\n" + 
			"        <platformCore:account>true</platformCore:account>\r\n" + 
			"        <platformCore:parentItem>true</platformCore:parentItem>\r\n" + 
			"        <platformCore:item>true</platformCore:item>\r\n" + 
			"        <platformCore:entity>true</platformCore:entity>\r\n" + 
			"        <platformCore:department>true</platformCore:department>\r\n" + 
			"        <platformCore:class>true</platformCore:class>\r\n" + 
			"        <platformCore:location>true</platformCore:location>\r\n" + 
			"        <platformCore:subsidiary>true</platformCore:subsidiary>\r\n" + 
			"        <platformCore:book>true</platformCore:book>\r\n";
	/** The template for our subsidiary criteria we use to filter our exchange rates by. */
	private static final String subsidiaryCriteriaTemplate = 
			"    <platformSearch:criteria>\r\n" + 
			"      <platformSearch:basic>\r\n" + 
			"        <platformCommon:toSubsidiary platformCommon:operator=\"anyOf\">{0}\r\n" + 
			"        </platformCommon:toSubsidiary>\r\n" + 
			"        <platformCommon:fromSubsidiary platformCommon:operator=\"anyOf\">{1}\r\n" + 
			"        </platformCommon:fromSubsidiary>\r\n" + 
			"        <platformCommon:period platformCommon:operator=\"anyOf\">{2}\r\n" + 
			"        </platformCommon:period>\r\n" + 
			"      </platformSearch:basic>\r\n" + 
			"    </platformSearch:criteria>\r\n"; 
	/** The template for our search rquest wrapper.  The curly bracket tokens are replaced with valid content before making the actual request. */
	private static final String searchTemplate = 
			"<search xmlns=\"urn:messages_{0}.platform.webservices.netsuite.com\">\r\n" + 
			"  <searchRecord xmlns:platformSearch=\"urn:accounting_{1}.lists.webservices.netsuite.com\" xsi:type=\"platformSearch:{2}\">\r\n" + 
			"    {3}  </searchRecord>\r\n" + 
			"</search>";
	/** The template for our searchValue tags based on the internal id of our posting period, subsidiary id, or currency id. */
	private static final String searchValueTemplate = "<platformCore:searchValue platformCore:internalId=\"{0}\"></platformCore:searchValue>";
	/** The maximum potential number of rows to retrieve. The default of 0 means no max. */
	private int maxRows = 0; 
    /** The current index/offset of the most recently retrieved set of query results. */
    private int rowOffset = 0;
    /** The netsuite version currently in use, as a number */
    private double version = 2020.2;
    /** The netsuite version currently in use */
    private String netsuiteVersion = "2020_2";
    /** The user id plus the acount id this connection is for. */
    private String accountKey = null;
    /** Flag indicating if we do not have rights to convert the currency. */
    private boolean convertDenied = false;
    /** The currency exchange rate conversion values. */
    private static Hashtable<String, RateEntry> conversionCache = new Hashtable<String, RateEntry>();
    /** Subsidiary internal id mapped to currency internal id for currency conversion. */
    private static Hashtable<String, String> currencyCache = new Hashtable<String, String>();
    /** Used for syncronizing access in static contexts. */
    private static String lock = "";
    
	@Override
	public String getName() {
		return "";
	}
	
	@Override
	public void search(ConnectionContext request) throws ConnectorException {
		initialize(request);

        // Prefixing cache keys with user and account keeps entries from different logins apart in
        // the shared static caches.
        accountKey = connection.getProperty("user") + "_" + connection.getProperty("AccountId");
		
		netsuiteVersion = readVersion(connection);
        version = parseVersionNumber(netsuiteVersion);
        // Versions below 2017.2 become 2017_2, both for the search templates and for the nsversion
        // request parameter.
        if (version < 2017.2) {
        	netsuiteVersion = "2017_2";
        	requestParams.set("nsversion", netsuiteVersion);
        }
        
        NetsuiteQueryTranslator qtrans = new NetsuiteQueryTranslator();
		qtrans.setConnection(connection);
		// Only SELECT is accepted; anything else fails with a 500 error before any request is
		// sent.
		if (query.getType() != RequestType.SELECT) {
			throw StringUtils.createException("500", "Unsupported request: {0}.", new Object[]{query.getText()});
		}
		qtrans.registerSearchMetadata(query.getStatement().getTable().getName(), ConnectionSetup.getTableInfo((ConfigProperties)request.getAttribute("connection"), null, null, query.getStatement().getTableName(), true, true));
		qtrans.registerRecordDefinition(query.getStatement().getTable().getName(), ConnectionSetup.getColumnMetadata(request, query.getStatement().getTableName()));
		qtrans.setStatement(query.getStatement());
		qtrans.buildFilters();
		
		String xmlFilters = qtrans.buildFilters();
		String fields = qtrans.getFields();
		requestParams.set("filters", xmlFilters);
		requestParams.set("fields", StringUtil.isEmpty(fields) ? defaultFields : fields);

		// The next page index may carry the operation id after a '|'.
		String nextIndex = request.getParameter("rows@next");
		// An empty value starts at page 1. "3|abc" becomes pageindex 3 and operationid abc. A
		// leading '|' is not split because indexOf must be above 0.
		if (StringUtil.isEmpty(nextIndex)) {
			nextIndex = "1";
		} else if (nextIndex.indexOf('|') > 0) {
			requestParams.set("operationid", nextIndex.substring(nextIndex.indexOf('|') + 1));
			nextIndex = nextIndex.substring(0, nextIndex.indexOf('|'));
		}
		requestParams.set("pageindex", nextIndex);
		
		// The offset assumes 1000 rows per page, so page 3 starts at row 2000. It is only set when
		// the statement has a row limit.
		if (query.getStatement().getMaxRows() > 0) {
			maxRows = query.getStatement().getMaxRows();
			rowOffset = (StringUtil.toInt(nextIndex,0) - 1) * 1000;
		}
		
		// If the server rejects the operation id, the search is rerun from page 1 without it. The
		// first record supplies a fresh id, and the requested page is then fetched again with that
		// id. Any other failure, or a retry with no rows, rethrows the original exception.
		try { // get results of getPostingTransactionSummary
			recordList.clear();
			this.execute(new PostingSummaryHandler(), request, requestParams, this); // returns all postingtransactionsummary for query's qualifications
		} catch (ConnectorException ex) {
			String message = StringUtil.getMessage(ex);
			if (!StringUtil.isEmpty(message) && message.indexOf("Invalid getPostingTransactionSummary operation.") > -1 && !StringUtil.isEmpty(requestParams.get("operationid"))) {
				recordList.clear();
				requestParams.remove("operationid");
				requestParams.set("pageindex", "1");

				execute(new PostingSummaryHandler(), request, requestParams, this); // returns all postingtransactionsummary for query's qualifications
				if (recordList.size() > 0) {
					ConfigSource record = (ConfigSource)recordList.get(0);
					String operationId = record.getField("operationid");
					
					requestParams.set("operationid", operationId);
					requestParams.set("pageindex", nextIndex);
					recordList.clear();
					execute(new PostingSummaryHandler(), request, requestParams, this); // returns postingtransactionsummary for query's qualifications and pageindex
				} else {
					throw ex;
				}
			} else {
				throw ex;
			}
		}
		
		// Rows are copied before converting because the lookups below clear and refill recordList
		// with their own search results.
		String convertTo = ConnectionSetup.findValue((ExpressionNode)query.getStatement().getCondition(), "ConvertToSubsidiary");
		if (!StringUtil.isEmpty(convertTo)) {
			log(request, "Attempting to convert to currency " + convertTo + ".", connection.getProperty("Logfile"));
			Vector rows = copyRows(recordList);
	        String rateType = ConnectionSetup.findValue((ExpressionNode)query.getStatement().getCondition(), "ConvertToRateType");
			
			fetchExchangeRates(rows, rateType, convertTo);
			log(request, "Updating amounts for " + rows.size() + " results.", connection.getProperty("Logfile"));
			rows = applyConversion(rows, convertTo, rateType);
			outputRows(rows, true);
		} else {
			log(request, "No ConvertToSubsidiary input, outputting currency as is.", connection.getProperty("Logfile"));
			// recordList gets a fresh vector so that searches run from outputRows (through
			// ensureRates) cannot clear the rows being written.
			Vector rows = recordList;
			recordList = new Vector();
			outputRows(rows, false);
		}
	}
	
	/**
	 * For the given subsidiary's internal id we ensure the currencyCache has the currency for the subsidiary.
	 * @param pSubIds The vector of subsidiary information.
	 * @param pSubId The internal id of the subsidiary we would like to get a currency for.
	 * @throws ConnectorException 
	 */
	public void ensureRates(Vector<ConfigSource> pSubIds, String pSubId) throws ConnectorException {
		if (StringUtil.isEmpty(pSubId)) return; // Nothing to do
		// On a cache miss, currencies are fetched for every subsidiary in pSubIds, not only
		// pSubId.
		String uk = connection.getProperty("user") + "_" + connection.getProperty("AccountId");
		if (currencyCache.containsKey(uk + "_" + pSubId)) return; // Ensured
		fetchSubsidiaryCurrencies(pSubIds);
	}
	
	
	/**
	 * Fetch the currency for the subsidiaries detailed in the given vector.  The currencyCache collection is updated with the currency of each subsidiary. 
	 * @param pSubIds The vector of subsidiary information.
	 * @throws ConnectorException 
	 */
	public void fetchSubsidiaryCurrencies(Vector<ConfigSource> pSubIds) throws ConnectorException {
		// After one permission violation, this instance makes no further subsidiary lookups.
		if (convertDenied) return; //Rights violation already occurred.
		
		Vector<String> subsidiaries = new Vector();
		StringBuilder subIds = new StringBuilder();
		String prop = null;
		// Only distinct, non-empty subsidiary ids are searched. If none remain, no request is
		// made.
		for (ConfigSource row : pSubIds) {
			prop = row.getField("subsidiary_internalid");
			if (!StringUtil.isEmpty(prop) && !subsidiaries.contains(prop)) subsidiaries.add(prop);
		}
		for (String sub : subsidiaries) {
			subIds.append(String.format("          <platformCore:searchValue platformCore:internalId=\"%1$s\"/>\r\n", new Object[] {sub}));
		}
		if (subIds.length() > 0) {
			String criteria = "    <platformSearch:criteria>\r\n" + 
					"      <platformSearch:basic>\r\n" + 
					"        <platformCommon:internalId platformCommon:operator=\"anyOf\">\r\n" + 
					subIds.toString() + 
					"        </platformCommon:internalId>\r\n" + 
					"      </platformSearch:basic>\r\n" + 
					"    </platformSearch:criteria>\r\n";
			criteria = StringUtil.format(searchTemplate, new String[] {netsuiteVersion, netsuiteVersion, "SubsidiarySearchAdvanced", criteria});
			requestParams.set("query", criteria);
			recordList.clear();
			try {
				execute(new SearchHandler(), context, requestParams, this);
			} catch (ConnectorException ex) {
				// A permission violation is only logged and remembered when no converttocurrency
				// condition exists; otherwise it is rethrown. After it, recordList is empty, so
				// nothing is cached.
				if (StringUtil.isEmpty(ConnectionSetup.findValue((ExpressionNode)query.getStatement().getCondition(), "converttocurrency")) && StringUtil.getMessage(ex).startsWith("Permission Violation")) {
					log(context, StringUtil.getMessage(ex), connection.getProperty("Logfile"));
					convertDenied = true;
				} else
					throw ex;
			}
			for (int i = 0; i < recordList.size(); ++i) {
				ConfigSource record = (ConfigSource) recordList.get(i);
				// A subsidiary without a currency is cached as an empty string, so it is not
				// searched again.
				if (!StringUtil.isEmpty(record.getField("currency_internalid"))) {
					currencyCache.put(accountKey + "_" + record.getField("searchrow_internalid"), record.getField("currency_internalid"));
				} else {
					currencyCache.put(accountKey + "_" + record.getField("searchrow_internalid"), "");
				}
			}
		}
	
	}
	
	/**
	 * Fetch the currency exchange rates for the given rows.
	 * @param rows The vector of rows we need the exchange rate for.
	 * @param pRateType The rate type to use when determining which exchange rate set to use.
	 * @param pDefaultSub The default currency to convert the amounts to.
	 * @throws ConnectorException 
	 */
	public void fetchExchangeRates(Vector<ConfigSource> rows, String pRateType, String pDefaultSub) throws ConnectorException {
		// Keys have the form user_account_period_fromSubsidiary, for example "u_123_45_7". Rows of
		// the target subsidiary, rows missing a period or subsidiary, and pairs already cached are
		// skipped. All work on the static caches happens under the shared lock.
		String uk = connection.getProperty("user") + "_" + connection.getProperty("AccountId");
		Hashtable<String, RateEntry> fetch = new Hashtable<String, RateEntry>();
		synchronized (lock) {
			for (int i = 0; i < rows.size(); ++i) {
				ConfigSource record = (ConfigSource) rows.get(i);
				String subId = record.getField("subsidiary_internalid");
				String periodId = record.getField("period_internalid");
				if (!StringUtil.isEmpty(periodId) && !StringUtil.isEmpty(subId)) {
					String key = uk + "_" + periodId + "_" + subId;
					if (!pDefaultSub.equals(subId) && !conversionCache.containsKey(key) && !fetch.contains(key))
						fetch.put(key, new RateEntry(periodId, subId, pDefaultSub));
				}
			}
			if (fetch.size() > 0) {
				List<String> periodIds = new ArrayList<String>();
				List<String> subIds = new ArrayList<String>();
				List<String> fromSubIds = new ArrayList<String>();
				Enumeration<String> keys = fetch.keys();
				while (keys.hasMoreElements()) {
					RateEntry entry = fetch.get(keys.nextElement());
					if (!periodIds.contains(entry.period)) periodIds.add(entry.period);
					// A pair whose source and target are the same gets rate 1 and is left out of
					// the rate search.
					if (!entry.fromSubsidiary.equals(entry.toSubsidiary)) {
						if (!subIds.contains(entry.toSubsidiary)) subIds.add(entry.toSubsidiary);
						if (!fromSubIds.contains(entry.fromSubsidiary)) fromSubIds.add(entry.fromSubsidiary);
					} else {
						entry.rate = 1;
					}
				}
				StringBuilder periodIdsXml = new StringBuilder();
				for (String periodId : periodIds) {
					periodIdsXml.append("\r\n          " + StringUtil.format(searchValueTemplate, new String[] {periodId}));
				}
				StringBuilder pDefaultSubXml = new StringBuilder();
				for (String subId : subIds) {
					pDefaultSubXml.append("\r\n          " + StringUtil.format(searchValueTemplate, new String[] {subId}));
				}
				StringBuilder subIdsXml = new StringBuilder();
				for (String subId : fromSubIds) {
					subIdsXml.append("\r\n          " + StringUtil.format(searchValueTemplate, new String[] {subId}));
				}
				
				String template = "<search xmlns=\"urn:messages_{0}.platform.webservices.netsuite.com\">\r\n" + 
						"  <searchRecord xmlns:platformSearch=\"urn:accounting_{1}.lists.webservices.netsuite.com\" xsi:type=\"platformSearch:{2}\">\r\n" + 
						"    {3}  </searchRecord>\r\n" + 
						"</search>";
				String criteria = "    <platformSearch:criteria>\r\n" + 
						"      <platformSearch:basic>\r\n" + 
						"        <platformCommon:toSubsidiary platformCommon:operator=\"anyOf\">{0}\r\n" + 
						"        </platformCommon:toSubsidiary>\r\n" + 
						"        <platformCommon:fromSubsidiary platformCommon:operator=\"anyOf\">{1}\r\n" + 
						"        </platformCommon:fromSubsidiary>\r\n" + 
						"        <platformCommon:period platformCommon:operator=\"anyOf\">{2}\r\n" + 
						"        </platformCommon:period>\r\n" + 
						"      </platformSearch:basic>\r\n" + 
						"    </platformSearch:criteria>\r\n";
				// The three lists become independent anyOf criteria, so results can include
				// combinations that were not asked for. Only rows whose period and source match a
				// fetch key are used below.
				criteria = StringUtil.format(criteria, new String[] {pDefaultSubXml.toString(), subIdsXml.toString(), periodIdsXml.toString()});
				String query = StringUtil.format(template, new String[] {netsuiteVersion, netsuiteVersion, "ConsolidatedExchangeRateSearchAdvanced", criteria});
				requestParams.set("query", query);
				recordList.clear();
				execute(new SearchHandler(), context, requestParams, this);
				for (int i = 0; i < recordList.size(); ++i) {
					ConfigSource record = (ConfigSource) recordList.get(i);
					String periodId = record.getField("postingPeriod");
					String subId = record.getField("fromsubsidiary");
					if (fetch.containsKey(uk + "_" + periodId + "_" + subId)) {
						RateEntry entry = fetch.get(uk + "_" + periodId + "_" + subId);
						// Rate type "average" or "historical" (any case) selects that column; any
						// other value uses the current rate. A missing or unparsable rate becomes
						// 1.0. Entries with no matching row keep rate 0.
						if (!StringUtil.isEmpty(pRateType) && StringUtil.equalsIgnoreCase(pRateType, "average")) {
							entry.rate = StringUtil.toDouble(record.getField("averagerate"), 1.0);
						} else if (!StringUtil.isEmpty(pRateType) && StringUtil.equalsIgnoreCase(pRateType, "historical")) {
							entry.rate = StringUtil.toDouble(record.getField("historicalrate"), 1.0);
						} else { // This includes current rate type or none.
							entry.rate = StringUtil.toDouble(record.getField("currentrate"), 1.0);
						}
					}
				}
				// subIds is reused to collect subsidiaries whose currency is not cached yet, so
				// they can be looked up in one search.
				subIds.clear();
				keys = fetch.keys();
				while (keys.hasMoreElements()) {
					RateEntry entry = fetch.get(keys.nextElement());
					if (currencyCache.containsKey(uk + "_" + entry.fromSubsidiary)) {
						entry.originalCurrency = currencyCache.get(uk + "_" + entry.fromSubsidiary);
					} else if (!subIds.contains(entry.fromSubsidiary)) {
						subIds.add(entry.fromSubsidiary);
					}
					if (currencyCache.containsKey(uk + "_" + entry.toSubsidiary)) {
						entry.convertedCurrency = currencyCache.get(uk + "_" + entry.toSubsidiary);
					} else if (!subIds.contains(entry.toSubsidiary)) {
						subIds.add(entry.toSubsidiary);
					}
				}
				if (subIds.size() > 0) {
					StringBuilder currencySubIdsXml = new StringBuilder();
					for (String subId : subIds) {
						currencySubIdsXml.append(String.format("          <platformCore:searchValue platformCore:internalId=\"%1$s\"/>\r\n", new Object[] {subId}));
					}
					criteria = "    <platformSearch:criteria>\r\n" + 
							"      <platformSearch:basic>\r\n" + 
							"        <platformCommon:internalId platformCommon:operator=\"anyOf\">\r\n" + 
							currencySubIdsXml.toString() + 
							"        </platformCommon:internalId>\r\n" + 
							"      </platformSearch:basic>\r\n" + 
							"    </platformSearch:criteria>\r\n";
					query = StringUtil.format(template, new String[] {netsuiteVersion, netsuiteVersion, "SubsidiarySearchAdvanced", criteria});
					requestParams.set("query", query);
					recordList.clear();
					execute(new SearchHandler(), context, requestParams, this);
					for (int i = 0; i < recordList.size(); ++i) {
						ConfigSource record = (ConfigSource) recordList.get(i);
						currencyCache.put(uk + "_" + record.getField("searchrow_internalid"), record.getField("currency_internalid"));
					}
				}
				
				// Currencies are filled from the refreshed cache. Every fetched entry is cached,
				// including those with no rate found, so they are not requested again.
				keys = fetch.keys();
				while (keys.hasMoreElements()) {
					RateEntry entry = fetch.get(keys.nextElement());
					if (currencyCache.containsKey(uk + "_" + entry.fromSubsidiary)) {
						entry.originalCurrency = currencyCache.get(uk + "_" + entry.fromSubsidiary);
					}
					if (currencyCache.containsKey(uk + "_" + entry.toSubsidiary)) {
						entry.convertedCurrency = currencyCache.get(uk + "_" + entry.toSubsidiary);
					}
					conversionCache.put(uk + "_" + entry.period + "_" + entry.fromSubsidiary, entry);
				}
			}
		}
	}

	/**
	 * Update the currency amounts in the vector of records as appropriate.
	 * @param rows The vector of rows we need to convert the currencies for.
	 * @param pDefaultSub The internal id of the subsidiary that represents the currency we are converting the amounts to.
	 * @param pRateType The rate type to use when determining which exchange rate set to use.
	 * @throws ConnectorException 
	 */
	public Vector<ConfigSource> applyConversion(Vector<ConfigSource> rows, String pDefaultSub, String pRateType) throws ConnectorException {
		// An amount with a cached rate becomes amount × rate, so 100 at 0.8 gives 80, and zero
		// stays 0. Rows without an entry, including the target subsidiary's own rows, keep their
		// amount and take the target's currency for both currency fields. An empty rate type is
		// reported as "Current" when a target is set.
		String uk = connection.getProperty("user") + "_" + connection.getProperty("AccountId");
		Vector<ConfigSource> results = new Vector(rows.size());
		for (int i = 0; i < rows.size(); ++i) {
			ConfigSource record = (ConfigSource) rows.get(i);
			String subId = record.getField("subsidiary_internalid");
			String periodId = record.getField("period_internalid");
			double origAmt = StringUtil.toDouble(record.getField("amount"), 0.0);
			RateEntry entry = conversionCache.get(uk + "_" + periodId + "_" + subId);
			double convAmt;
			if (entry != null) {
				record.setField("originalamount", origAmt + "");
				convAmt = entry.rate != 0 ? (origAmt * entry.rate) : origAmt;
				record.setField("convertedamount", convAmt + "");
				record.setField("originalcurrency", entry.originalCurrency);
				record.setField("convertedcurrency", entry.rate != 0 ? entry.convertedCurrency : entry.originalCurrency);
				record.setField("converttosubsidiary", entry.toSubsidiary);
				record.setField("converttoratetype", StringUtil.isEmpty(pRateType) && !StringUtil.isEmpty(entry.toSubsidiary) ? "Current" : pRateType);
			} else {
				record.setField("originalamount", origAmt + "");
				record.setField("convertedamount", origAmt + "");
				record.setField("converttosubsidiary", pDefaultSub);
				record.setField("converttoratetype", StringUtil.isEmpty(pRateType) && !StringUtil.isEmpty(pDefaultSub) ? "Current" : pRateType);
				if (!StringUtil.isEmpty(pDefaultSub)) {
					ensureRates(recordList, pDefaultSub);
					if (currencyCache.containsKey(uk + "_" + pDefaultSub)) {
						String currency = currencyCache.get(uk + "_" + pDefaultSub);
						record.setField("originalcurrency", currency);
						record.setField("convertedcurrency", currency);
					}
				}
			}
			results.add(record);
		}
		return results;
	}
	

	@Override
	public void onRecord(ConfigSource row) throws ConnectorException {
		recordList.add(row);
	}

	/**
	 * A shallow copy: both vectors hold the same record objects, so field updates show in both.
	 */
	private Vector<ConfigSource> copyRows(Vector<ConfigSource> rows) {
		Vector<ConfigSource> results = new Vector(rows.size());
		for (int i = 0; i < rows.size(); ++i) {
			results.add(rows.get(i));
		}
		return results;
	}

	/**
	 * Write the rows to the output, adding the paging information.
	 * @param rows The vector of rows to output.
	 * @param convert Whether the amounts of the rows have been converted.
	 * @throws ConnectorException 
	 */
	public void outputRows(Vector<ConfigSource> rows, boolean convert) throws ConnectorException {
		String uk = connection.getProperty("user") + "_" + connection.getProperty("AccountId");
		if (convert)
			log(context, "Outputting results with converted currency.", connection.getProperty("Logfile"));
		else
			log(context, "Outputting results as is. Currency was not converted.", connection.getProperty("Logfile"));

		ConfigSource record = null;
		String field = null;
		for (int i = 0; i < rows.size(); ++i) {
			record = (ConfigSource) rows.get(i);

			String[] fields = record.getFieldNames("*");
			for (int f = 0; f < fields.length; ++f) {
				field = (String) fields[f];
				for (int v = 0; v < record.getValueCount(field); ++v) {
					context.addValue(field, record.getValue(field, v), v);
				}
			}
			if (!convert) {
				String subId = record.getField("subsidiary_internalid");
				context.setValue("originalamount", record.getField("amount"));
				if (!StringUtil.isEmpty(subId)) {
					ensureRates(rows, subId);
					if (currencyCache.containsKey(uk + "_" + subId)) {
						context.setValue("originalcurrency", currencyCache.get(uk + "_" + subId));
					}
				}
			}
			// Rows at or past maxRows are skipped but still counted. rows@next is only set while
			// one more row fits, so with maxRows 5, rows 0–3 set it and row 4 does not.
			if (maxRows == 0 || rowOffset < maxRows) {
				if (!StringUtil.isEmpty(record.getField("pageindex")) && (maxRows == 0 || rowOffset < maxRows - 1)) {
					String index = record.getField("pageindex");
					String operationId = record.getField("operationid");
					// Written as "index|operationid", the form that search splits back apart.
					context.setValue("rows@next", index + (StringUtil.isEmpty(operationId) ? "" : "|" + operationId));
				}
				context.nextRow();
			}
			rowOffset += 1;
		}
	}
	
	/**
	 * One rate from a source subsidiary to the target for one period. rate stays 0 until a
	 * matching rate row is found.
	 */
	class RateEntry {
		public String fromSubsidiary = "";
		public String originalCurrency = "";
		public String toSubsidiary = "";
		public String convertedCurrency = "";
		public String period = "";
		public double rate = 0;

		public RateEntry(String period, String fromSubsidiary, String toSubsidiary) {
			this.period = period;
			this.fromSubsidiary = fromSubsidiary;
			this.toSubsidiary = toSubsidiary;
		}
	}

}
