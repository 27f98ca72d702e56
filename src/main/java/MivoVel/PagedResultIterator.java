/*
 * Fetches query results one page at a time and keeps a queue of continuation tokens in pageTokens.
 * fetchPage returns the cached currentPage until hasMore clears it. Otherwise it runs the query,
 * passing the first queued token as rows@next, and queues the token on the last returned row plus
 * any held by the state store's token list. hasMore reports whether tokens remain and clears
 * currentPage so the next fetch queries again. close asks the sys_resultset_close.rsd component,
 * if found, to release the tokens still queued.
 */
package MivoVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class PagedResultIterator extends ResultIteratorBase implements PagedResult
{

    /**
     * First queued token after the latest fetch, or null when none remain; getNextToken returns
     * it.
     */
    private String nextToken;
    /**
     * Token last sent or pushed, compared against new tokens so the same one is not queued twice
     * in a row.
     */
    private String lastToken;
    /**
     * Set only after close finishes without an exception, so a close that threw can run again.
     */
    private boolean closed = false;

    public PagedResultIterator(ResultSource source,
            ConnectionProperties cnProps,
            ConnectionContext cx,
            Hashtable localVar,
            ExecutionScope scope,
            QueryEngine engine,
            Object hasStreams,
            int pageSize) throws ConnectorException
    {
        super(source, cnProps, cx, localVar, scope, engine, hasStreams, pageSize);
    }

    @Override
    protected List<ResultRow> fetchPage() throws Exception
    {
        List<ResultRow> retval = null;
        String pid = null;
        Hashtable cfg = null;

        // hasMore sets currentPage to null to move on; until then the same page is returned
        // without a query.
        if (currentPage != null)
        {
            return currentPage;
        }

        if (pageTokens.size() > 0) // more pages
        {
            pid = pageTokens.removeFirst();
        }
        if (!CoreUtils.isNullOrEmpty(pid))
        {
            // Only the copyParameters result gets the rows@next entry; with no token, the original
            // parameters are sent.
            cfg = copyParameters(parameters);

            cfg.put("rows@next", pid);

            lastToken = pid;
        }
        else
        {
            cfg = parameters;
        }

        // A lastFetchTime of 0 marks the first fetch, which starts the row count from zero.
        if (lastFetchTime == 0)
        {
            lastFetchTime = System.currentTimeMillis();
            rowCount = 0;
        }

        QueryResult results = provider.executeQuery(context, query, cfg);

        processResult(log, results);

        currentPage = results.getRecords();
        // Counts across pages: pages of 100 and 40 rows leave rowCount at 140.
        rowCount += currentPage.size();

        if (currentPage.size() > 0)
        {
            // Remember the continuation token of the last row
            String tk = currentPage.get(currentPage.size() - 1).getValue("rows@next");

            if (!CoreUtils.isNullOrEmpty(tk))
            {
                // A token equal to the one just requested is not queued again, so a page that
                // echoes its own token does not make hasMore report more forever.
                if (CoreUtils.isNullOrEmpty(lastToken) || !lastToken.equals(tk))
                {
                    pageTokens.add(tk);
                }
            }
        }

        // Tokens from the connection's state store are appended after the row token on every
        // fetch.
        if (context.getProperty("statestore") != null)
        {
            final StateStore state = (StateStore) context.getProperty("statestore");
            final TokenList tkens = (TokenList) state.get("tokenlist");

            if (tkens != null)
            {
                String[] more_pages = tkens.getTokens();

                for (int i = 0; i < more_pages.length; i++)
                {
                    pageTokens.add(more_pages[i]);
                }
            }
        }

        if (pageTokens.size() > 0)
        {
            // Peeks without removing; the token is removed only when the next fetch uses it.
            nextToken = pageTokens.get(0);
        }
        else
        {
            nextToken = null;
        }

        logPage(nextToken, currentPage.size());

        lastFetchTime = System.currentTimeMillis();

        retval = currentPage;

        return retval;
    }

    @Override
    public String getNextToken()throws Exception
    {
        return nextToken;
    }

    @Override
    public boolean hasMore() throws Exception
    {
        boolean retval = false;

        if (!ResultFlags.isSinglePage(flags) && !ResultFlags.isPagingDisabled(flags))
        {
            if (pageTokens.size() > 0)
            {
                currentPage = null;
                retval = true;
            }
        }

        return retval;
    }

    @Override
    public void close() throws Exception
    {
        if (closed)
        {
            return;
        }

        ResultSetLog.closed(log,
                properties.getName(),
                0,
                rowCount,
                openedAt);

        try
        {
            // Close the result set remotely, if supported
            Hashtable content = new Hashtable();
            // ADD TOKENS TO CLOSE

            String[] pids = null;

            List tx = null;

            // Every token still queued goes into a pagetoken list; with none queued, the key is
            // left out of the request.
            if (pageTokens.size() > 0)
            {
                pids = pageTokens.toArray(new String[pageTokens.size()]);

                for (int i = 0; i < pids.length; i++)
                {
                    if (tx == null)
                    {
                        tx = new ArrayList();
                    }
                    tx.add(pids[i]);
                }
            }

            if (tx != null)
            {
                content.put("pagetoken", tx);
            }

            OperationRequest ss_close = new OperationRequest(null, properties, null,
                    0,
                    "sys_resultset_close.rsd",
                    -1,
                    OperationType.CALL_OPERATION,
                    content);

            ComponentManager manager = provider.getComponentManager();

            ComponentDescriptor shutdown_comp = manager.findComponent((String) ss_close.getOperationName());

            // When the close component is not found, nothing is sent and only the local close in
            // finally runs.
            if (shutdown_comp != null)
            {
                ConnectionContext cx = manager.createContext(ss_close, null);

                // The close context gets the same state store, so the close operation sees the
                // token list fetchPage reads.
                cx.setProperty("statestore", context.getProperty("statestore"));

                manager.execute(cx, shutdown_comp);
            }
        }
        finally
        {
            super.close();
        }

        closed = true;
    }

    @Override
    public void pushToken(String pageToken)
    {
        if (CoreUtils.isNullOrEmpty(pageToken))
        {
            return;
        }

        // Skips a token equal to the last one pushed or sent; an empty token is ignored above.
        if (!CoreUtils.isNullOrEmpty(lastToken) && lastToken.equals(pageToken))
        {
            return;
        }

        pageTokens.add(pageToken);
        lastToken = pageToken;
    }

    private void logPage(String next, int count)
    {
        ResultSetLog.pageFetched(log, next, count, lastFetchTime);
    }
}
