/*
 * fetchPage builds and posts one page of a SuiteQL query and registers this object as the record
 * listener, so each returned record reaches handleRecord. The next offset goes to the page
 * provider and comes back as rows@next on the following call. The maxRows and pagesFetched fields
 * carry the LIMIT and the running row count between the two methods.
 */
package MivoVel;

import java.util.Hashtable;

/**
 * A page source for NetSuite SuiteQL queries.
 */
public class SuiteQlPageSource extends RestPageSource implements RecordListener, Describable
{

	public static final String[] DETAIL_PATHS = {"/json/o:errorDetails/[1]/detail", "/json/title"};
	public static final String[] ERROR_CODE_PATHS = {"/json/o:errorDetails/[1]/o:errorCode", "/json/o:errorCode"};

	public static final int DEFAULT_PAGE_SIZE = 1000;

	/**
	 * Rows delivered so far, counted against the LIMIT; fetchPage seeds it from the offset.
	 */
	private int pagesFetched = 0;
	private int maxRows = 0;

	@Override
	public String getSourceName()
	{
		return "";
	}

	@Override
	public void fetchPage(ConnectionContext context) throws ConnectorException
	{
		initialize(context);

		if (StringUtils.isNullOrEmpty(connection.get("oauthaccesstoken")))
			throw new ConnectorException("OAuth", "SuiteQL requires OAuth authentication.");

		// A positive Pagesize is used but capped at 1000, so 5000 gives 1000, and 0 keeps the
		// default.
		int pageSize = DEFAULT_PAGE_SIZE;
		int maxRows = 0;
		if (!StringUtils.isNullOrEmpty(connection.get("Pagesize")))
		{
			int pgs = connection.parseInt(connection.get("Pagesize"), pageSize);
			if (pgs > 0)
				pageSize = pgs;
			if (pageSize > DEFAULT_PAGE_SIZE)
				pageSize = DEFAULT_PAGE_SIZE;
		}
		int offset = StringUtils.toInt(context.getString("rows@next"), 0);

		// The local maxRows takes the statement's OFFSET, while the field takes its LIMIT.
		if (query.getStatement() != null)
		{
			if (query.getStatement().getOffset() > 0)
			{
				if (offset == 0)
				{
					offset = query.getStatement().getOffset();
				}
				maxRows = query.getStatement().getOffset();
			}
			if (query.getStatement().getLimit() > 0)
				this.maxRows = query.getStatement().getLimit();
		}

		// Example: OFFSET 50 shrinks a 1000-row page to 50 rows.
		if ( maxRows != 0 && maxRows < pageSize )
			pageSize = maxRows;

		// Example: offset 1050 with OFFSET 50 sets the count to 1000.
		if (offset > maxRows)
		{
			pagesFetched = offset - maxRows;
		}

		String url = SuiteQlUtil.buildSuiteQlUrl(connection.get("AccountId"), pageSize, offset);

		Query q = SuiteQlUtil.toDeletedRecordQuery(query, (ParameterList) context.getObject("parameters"));

		// An unresolved select-all gets the table's columns before fields are resolved.
		if (q.getStatement().isResolved() == false && q.getStatement().isSelectAll() == true)
		{
			SuiteQlUtil.replaceSelectColumns(ConnectionSetup.getTableColumns((ConfigProperties) (connection), q.getStatement().getTableName()), q);
		}

		SelectStatement records = (SelectStatement) q.getStatement();
		Hashtable<String, ColumnCollection> resolver = new Hashtable<>();
		if (connection != null)
		{
			for (TableRef table : records.getTables())
			{
				ColumnCollection columns = ConnectionSetup.getColumns(this.connection, table.getName());
				resolver.put(table.getName(), columns);
			}
		}
		SuiteQlUtil.resolveFields(records, resolver);

		// Label-based column resolution runs only when internal names are off and LabelBypass is
		// on.
		if(connection.getBoolean("UseInternalNamesForCustomizations", true) == false && connection.getBoolean("LabelBypass",false) == true)
		{
			SuiteQlUtil.resolveQueryColumns(q,connection);
		}


		String sql = null;
		try
		{
			SqlWriter sw = SqlWriter.forDriver("oracle.jdbc.OracleDriver");
			sw.getOptions().setStrictDialect(true);
			sql = sw.write(q);
		}
		catch (Exception e)
		{
			throw new ConnectorException("SQLParsing", StringUtils.getMessage(e), e);
		}

		// Build request body - {"q":"<sql>"}
		String postData = "{\"q\":" + StringUtils.quoteJson(sql) + "}";

		SuiteQlUtil.addRequestParams(this.requestParams, connection, postData);
		this.requestParams.set("url",url);

		SuiteQlResponse resp = new SuiteQlResponse();

		try
		{
			this.executeRequest(resp, context, requestParams, this);
		}
		catch (ConnectorException conex)
		{
			// A 500 message is rethrown as ServerErrorException; other errors pass through
			// unchanged.
			if( !(conex instanceof ServerErrorException) && StringUtils.getMessage(conex).contains("500 Internal Server Error." ) )
				throw new ServerErrorException(conex);

			throw conex;
		}

		// Example with LIMIT 2500 and no OFFSET: full pages at offsets 0 and 1000 store a next
		// offset, but at offset 2000, 3000 is not below 2500, so paging stops.
		PageProvider pp = (PageProvider) context.getObject("pageprovider");

		// If there is another page store the next offset.
		if (resp.hasMore() && (
			resp.getCount() == pageSize &&
			( this.maxRows == 0 || (offset + pageSize < ( this.maxRows + maxRows ))))
		)
		{
			pp.setNextPage(resp.getOffset() + resp.getCount() + "");
		}
	}


	@Override
	public void handleRecord(ConfigSource record) throws ConnectorException
	{
		// Records past the LIMIT are dropped; each record that is kept becomes one row of key and
		// value.
		if( this.maxRows == 0 || this.pagesFetched < this.maxRows )
		{
			context.currentRow().setActive(true);
			context.currentRow().add(record.getKey());
			context.currentRow().add(record.getValue());
			context.commitRow();
			this.pagesFetched++;
		}
	}
}
