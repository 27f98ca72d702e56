/*
 * Checks PagedResultIterator against a fake QueryEngine that serves two pages from the page helper
 * and records each token it is asked for. The engine and the close component log to one list. The
 * last row of each page gives the next page token. Tokens kept in the "statestore" StateStore
 * under "tokenlist" are added to the queue when a page is read. close passes the tokens still
 * queued to the sys_resultset_close.rsd component once. A SINGLE_PAGE scope stops after the first
 * page.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class PagedResultIteratorTest {
    /** Pages of the source: the token "t2" asks for the second page; a row's rows@next gives the next. */
    static QueryResult page(Hashtable parameters) {
        ColumnDefinition[] columns = new ColumnDefinition[2];
        for (int i = 0; i < 2; i++) {
            // Two VARCHAR columns: the row name and the rows@next token that points to the
            // following page.
            columns[i] = new ColumnDefinition(i + 1, "", "", "", "", i == 0 ? "name" : "rows@next", "", Types.VARCHAR, 0, 0, 0, 1,
                false, true, false, false, false, false, false, "string", null, null);
        }
        List<Object[]> rows = new ArrayList<>();
        // Without the "t2" token, the first page is served, ending in a row whose token is t2.
        if (!"t2".equals(parameters.get("rows@next"))) {
            rows.add(new Object[] {"a", null});
            rows.add(new Object[] {"b", "t2"});
        } else {
            rows.add(new Object[] {"c", "t2"});
        }
        return new QueryResult(columns, rows);
    }

    @Test
    void pagesFollowTheTokensOfTheirLastRowsAndTheStateStore() throws Exception {
        List<String> asked = new ArrayList<>();
        ComponentManager components = new ComponentManager();
        components.register(new ComponentDescriptor("sys_resultset_close.rsd", new Operation() {
            @Override
            public void execute(ConnectionContext context) {
                // Logs the first two pagetoken values and their count as they reach the close
                // component.
                asked.add("close " + context.getParams().getValue("pagetoken", 0) + " " + context.getParams().getValue("pagetoken", 1)
                    + " of " + context.getParams().count("pagetoken"));
            }
        }));
        QueryEngine engine = new QueryEngine() {
            // Logs each requested token; the first request has none, so it logs "null".
            public QueryResult executeQuery(ConnectionContext context, ResultSource query, Hashtable parameters) {
                asked.add(String.valueOf(parameters.get("rows@next")));
                return page(parameters);
            }

            public ComponentManager getComponentManager() {
                return components;
            }
        };
        ConnectionContext context = new ConnectionContext(new ConfigSource());
        StateStore state = new StateStore();
        TokenList kept = new TokenList();
        kept.add("t9");
        state.put("tokenlist", kept);
        // Stored under "statestore" on the context, where the iterator reads the extra tokens.
        context.setObject("statestore", state);
        ConnectionProperties connection = new ConnectionProperties();
        PagedResultIterator it = new PagedResultIterator(() -> "Customer", connection, context, new Hashtable(), new ExecutionScope(0), engine, null, 10);
        assertEquals(2, it.fetchPage().size());
        // each fetch appends the store's tokens, so they are taken out once read
        state.remove("tokenlist");
        // Fetching twice returns the same page object. Together with the fetch below, the engine
        // is asked only once more, for t2.
        assertSame(it.fetchPage(), it.fetchPage());
        assertEquals("t2", it.getNextToken());
        // The "c" page still carries t2, so there is more to fetch.
        assertTrue(it.hasMore());
        assertEquals("c", it.fetchPage().get(0).getValue("name"));
        // the repeated token is not queued again; the state store's still is
        assertEquals("t9", it.getNextToken());
        it.pushToken("t5");
        // Pushing t5 twice queues it once: close reports 2 tokens, t9 and t5.
        it.pushToken("t5");
        // the tokens left go to the close component, once
        it.close();
        // The second close does nothing, so the close component is logged only once.
        it.close();
        assertEquals(List.of("null", "t2", "close t9 t5 of 2"), asked);
        PagedResultIterator single = new PagedResultIterator(() -> "Customer", connection, context, new Hashtable(), new ExecutionScope(ResultFlags.SINGLE_PAGE), engine, null, 10);
        single.fetchPage();
        // With SINGLE_PAGE there is no more after one fetch, even though the page's last row
        // carries a token.
        assertFalse(single.hasMore());
    }
}
