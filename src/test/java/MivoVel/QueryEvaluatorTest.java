/*
 * Runs SQL selects through the query evaluator over four in-memory Account rows and checks
 * computed columns, result column names and SQL types, error messages, WHERE filtering with
 * positional parameters, and ORDER BY with LIMIT and OFFSET. Each test parses the SQL and builds
 * one config source per ROWS entry, keyed by lowercased column name. It then reads single result
 * columns back through values.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class QueryEvaluatorTest {
    /**
     * The evaluator gets these names and SQL types, and SELECT * returns the columns in this
     * order, so each ROWS entry reads as id, name, amount.
     */
    private static final ColumnInfo[] COLUMNS = {column("Id", Types.INTEGER), column("Name", Types.VARCHAR), column("Amount", Types.DOUBLE)};
    /**
     * Row 2 has no amount, so that key is never set and every amount-based result for it is null.
     * The fourth name starts with a non-ASCII letter, which LENGTH counts as one character (4).
     */
    private static final String[][] ROWS = {{"1", "Alpha", "2.0"}, {"2", "beta", null}, {"3", "Gamma", "0.5"}, {"4", "\u00dcber", "4"}};

    private static ColumnInfo column(String name, int type) {
        // Only the column name, used as both name and label, and the SQL type differ between
        // columns; every other constructor argument is the same.
        return new ColumnInfo(0, "", "", "Account", "", name, name, type, 0, 0, 0, 1, false, false, false, false, true, true, false, null, null, null);
    }

    private static QueryResult run(String sql, boolean whereDoneRemotely, Object... parameters) throws Exception {
        List<ConfigSource> rows = new ArrayList<>();
        for (String[] values : ROWS) {
            ConfigSource row = new ConfigSource();
            // Null values are skipped, which leaves the column absent from that row instead of
            // storing null.
            for (int i = 0; i < values.length; i++) if (values[i] != null) row.set(COLUMNS[i].getName().toLowerCase(), values[i]);
            rows.add(row);
        }
        // With whereDoneRemotely true, the evaluator treats the WHERE clause as already applied;
        // whereConditionsAndParameters shows this by getting every row back.
        return QueryEvaluator.evaluate(Query.parse(sql).getSelect(), COLUMNS, rows, whereDoneRemotely, Arrays.asList(parameters));
    }

    private static List<Object> values(QueryResult result, int index) {
        List<Object> values = new ArrayList<>();
        for (Object[] row : result.getRows()) values.add(row[index]);
        return values;
    }

    @Test
    void functionsTheDriverEvaluates() throws Exception {
        QueryResult r = run("SELECT CASE WHEN amount > 1 THEN 'big' ELSE 'small' END AS size, CASE id WHEN 2 THEN 'two' END, COT(amount) c,"
            + " SQUARE(amount), PATINDEX('%ta%', name) p, TIMEFROMPARTS(10, 5, 3, 5, 3) t, LENGTH(name) FROM Account", false);
        // amount > 1 gives 2.0 big, the missing amount small through ELSE, 0.5 small and 4 big.
        assertEquals(Arrays.asList("big", "small", "small", "big"), values(r, 0));
        // A simple CASE without ELSE gives null for every id except 2.
        assertEquals(Arrays.asList(null, "two", null, null), values(r, 1));
        assertEquals(Math.cos(2) / Math.sin(2), (Double)r.getRows().get(0)[2], 1e-12);
        assertEquals(Arrays.asList(4.0, null, 0.25, 16.0), values(r, 3));
        // PATINDEX is 1-based and gives 0 when the pattern is not found: only 'beta' contains
        // 'ta', at position 3.
        assertEquals(Arrays.asList(0, 3, 0, 0), values(r, 4));
        // Hour 10, minute 5, second 3, and fraction 5 at precision 3 gives .005; hours, minutes
        // and seconds are not zero-padded.
        assertEquals("10:5:3.005", r.getRows().get(0)[5]);
        assertEquals(Arrays.asList(5, 4, 5, 5), values(r, 6));
        String[] labels = new String[7];
        int[] types = new int[7];
        for (int i = 0; i < 7; i++) {
            labels[i] = r.getColumns()[i].getName();
            types[i] = r.getColumns()[i].getSqlType();
        }
        // A column without an alias is labelled by its leading keyword or function name, and an
        // alias is used as given, with or without AS.
        assertArrayEquals(new String[] {"size", "CASE", "c", "SQUARE", "p", "t", "LENGTH"}, labels);
        assertArrayEquals(new int[] {Types.VARCHAR, Types.VARCHAR, Types.DOUBLE, Types.DOUBLE, Types.INTEGER, Types.VARCHAR, Types.INTEGER}, types);
    }

    /** PATINDEX patterns follow LIKE: '_' is one character and every other character but an end '%' is itself. */
    @Test
    void patIndexPatterns() throws Exception {
        // Names are Alpha, beta, Gamma, Über and amounts 2.0, null, 0.5, 4. '+' and '.' match only
        // themselves. A lone '%' matches at 1, and a pattern without a leading or trailing '%' is
        // tied to that end: 'G_m%' matches Gamma at 1, and '%m_' matches its final "ma" at 4.
        QueryResult r = run("SELECT PATINDEX('%A_h%', name), PATINDEX('%m+a%', name), PATINDEX('%', name), PATINDEX('%.%', amount),"
            + " PATINDEX('G_m%', name), PATINDEX('%m_', name) FROM Account", false);
        assertEquals(Arrays.asList(0, 0, 0, 0), values(r, 0));
        assertEquals(Arrays.asList(0, 0, 0, 0), values(r, 1));
        assertEquals(Arrays.asList(1, 1, 1, 1), values(r, 2));
        // The fourth amount is stored as "4" yet has '.' at 2, so the DOUBLE value is matched in
        // its decimal text form; the null amount gives null.
        assertEquals(Arrays.asList(2, null, 2, 2), values(r, 3));
        assertEquals(Arrays.asList(0, 0, 1, 0), values(r, 4));
        assertEquals(Arrays.asList(0, 0, 4, 0), values(r, 5));
    }

    @Test
    void functionErrors() {
        // A non-numeric part fails as an invalid hour. A negative fraction, a wrong argument count
        // and an unknown function each fail with their own message.
        assertEquals("Hour is not a valid value.", assertThrows(ConnectorException.class,
            () -> run("SELECT TIMEFROMPARTS('x', 0, 0, 0, 0) FROM Account", false)).getMessage());
        assertEquals("Value of fraction does not fall into the valid range.", assertThrows(ConnectorException.class,
            () -> run("SELECT TIMEFROMPARTS(10, 5, 3, -5, 3) FROM Account", false)).getMessage());
        assertEquals("The function COT takes from 1 to 1 arguments.", assertThrows(ConnectorException.class,
            () -> run("SELECT COT(1, 2) FROM Account", false)).getMessage());
        // An unsupported function is refused even when it appears only in the WHERE clause.
        assertEquals("The function SOUNDEX is not supported.", assertThrows(ConnectorException.class,
            () -> run("SELECT Id FROM Account WHERE SOUNDEX(name) = 'A'", false)).getMessage());
    }

    @Test
    void whereConditionsAndParameters() throws Exception {
        // With parameters 4 and 3: row 1 passes none of the OR branches, beta matches LIKE 'b%',
        // and id 3 is in the list but then fails NOT id = 3, which leaves ids 2 and 4.
        String sql = "SELECT id FROM Account WHERE (name LIKE 'b%' OR amount IS NULL OR id IN (3, ?)) AND NOT id = ?";
        assertEquals(Arrays.asList(2, 4), values(run(sql, false, 4, 3), 0));
        assertEquals(Arrays.asList(1, 2, 3, 4), values(run(sql, true, 4, 3), 0));
    }

    @Test
    void orderByLimitOffset() throws Exception {
        // The squares are 4, null, 0.25 and 16. Descending with the null last gives Über, Alpha,
        // Gamma, beta, and OFFSET 1 LIMIT 2 keeps Alpha and Gamma.
        QueryResult r = run("SELECT name, SQUARE(amount) AS sq FROM Account ORDER BY sq DESC LIMIT 2 OFFSET 1", false);
        assertEquals(Arrays.asList("Alpha", "Gamma"), values(r, 0));
        // ORDER BY 3 sorts by amount ascending with the null first: beta (null), Gamma (0.5),
        // Alpha (2.0), Über (4).
        r = run("SELECT * FROM Account ORDER BY 3", false);
        assertEquals("Name", r.getColumns()[1].getName());
        assertEquals(Arrays.asList(2, 3, 1, 4), values(r, 0));
    }
}
