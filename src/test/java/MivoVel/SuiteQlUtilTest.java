/*
 * Checks the SuiteQL translation helpers and certificate host matching. Queries parsed by
 * Query.parse are rewritten by SuiteQlUtil and then rendered through write, so each expected
 * string is compared with one fixed rendering. The tests cover turning GETDELETED into a
 * deletedrecord query, building the paged REST URL, rewriting boolean and date literals, refusing
 * unsupported functions, replacing label-named columns with their script ids and making keys
 * unique. The last test loads a PEM chain from the test resources and checks
 * ResourceStream.matchesHost against two of its certificates.
 */
package MivoVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class SuiteQlUtilTest {
    /**
     * Renders the query with the writer for the Oracle driver name and the strict dialect turned
     * on. Every SQL assertion in this file compares against this rendering, so changing these
     * options changes all the expected strings.
     */
    private static String write(Query query) {
        SqlWriter writer = SqlWriter.forDriver("oracle.jdbc.OracleDriver");
        writer.getOptions().setStrictDialect(true);
        return writer.write(query);
    }

    @Test
    void getDeletedBecomesADeletedRecordQuery() {
        // The FROM type becomes a lowercased recordtypeid literal, and name is selected under the
        // alias entityid. The LastModifiedDate condition is carried over as a DeletedDate
        // condition with the same value.
        assertEquals("SELECT name AS entityid FROM deletedrecord WHERE recordtypeid = 'customer' AND DeletedDate >= '2024-01-01'",
            write(SuiteQlUtil.toDeletedRecordQuery(Query.parse("GETDELETED FROM Customer WHERE LastModifiedDate >= '2024-01-01'"), null)));
        // No date condition: every deleted record of the type.
        assertEquals("SELECT name AS entityid FROM deletedrecord WHERE recordtypeid = 'salesorder'",
            write(SuiteQlUtil.toDeletedRecordQuery(Query.parse("GETDELETED FROM SalesOrder"), null)));
        // LIMIT and OFFSET go to the URL, not the query.
        assertEquals("SELECT EntityId FROM Customer", write(SuiteQlUtil.toDeletedRecordQuery(Query.parse("SELECT EntityId FROM Customer LIMIT 5 OFFSET 2"), null)));
        // Account id 123_SB1 becomes host 123-sb1: it is lowercased and its underscore turns into
        // a hyphen. Limit 10 and offset 20 go into the query string.
        assertEquals("https://123-sb1.suitetalk.api.netsuite.com/services/rest/query/v1/suiteql?limit=10&offset=20",
            SuiteQlUtil.buildSuiteQlUrl("123_SB1", 10, 20));
    }

    @Test
    void booleansBecomeTAndFAndOnlySuiteQlFunctionsPass() {
        Query query = Query.parse("SELECT UPPER(EntityId) FROM Customer WHERE IsInactive = false OR Email = 'x'");
        // An empty column table is enough for the boolean rewrite: false becomes the quoted
        // literal 'F', and the string comparison is left as written.
        SuiteQlUtil.resolveFields(query.getSelect(), new Hashtable<String, ColumnCollection>());
        assertEquals("SELECT UPPER(EntityId) FROM Customer WHERE IsInactive = 'F' OR Email = 'x'", write(query));
        // resolveFields refuses a function outside the allowed list, and the message gives the
        // function name in brackets.
        ConnectorException e = assertThrows(ConnectorException.class,
            () -> SuiteQlUtil.resolveFields(Query.parse("SELECT PATINDEX('%a%', EntityId) FROM Customer").getSelect(), new Hashtable<String, ColumnCollection>()));
        assertEquals("Unsupported formula [PATINDEX].", e.getMessage());
        // a date compared with a date column goes in NetSuite's MM-dd-yyyy, whatever the column's position
        Hashtable<String, ColumnCollection> columns = new Hashtable<String, ColumnCollection>();
        // The table is keyed by the table name Customer, so resolveFields can look up each
        // column's SQL type. EntityId is VARCHAR and DateCreated is TIMESTAMP.
        columns.put("Customer", new ColumnCollection(new ColumnInfo[] {
            new ColumnInfo(1, "", "", "Customer", "", "EntityId", "", java.sql.Types.VARCHAR, 0, 0, 0, 1, false, false, true, false, false, true, false, "string", null, List.of()),
            new ColumnInfo(2, "", "", "Customer", "", "DateCreated", "", java.sql.Types.TIMESTAMP, 0, 0, 0, 1, false, false, true, false, false, true, false, "datetime", null, List.of())}));
        query = Query.parse("SELECT EntityId FROM Customer WHERE DateCreated > '2024-03-19' AND EntityId = '2024-03-19'");
        SuiteQlUtil.resolveFields(query.getSelect(), columns);
        // Only the literal compared with the TIMESTAMP column is reordered, from 2024-03-19 to
        // 03-19-2024. The same text compared with the VARCHAR EntityId stays as written.
        assertEquals("SELECT EntityId FROM Customer WHERE DateCreated > '03-19-2024' AND EntityId = '2024-03-19'", write(query));
    }

    /** Columns named by label: their script ids go into the query, in every join and in the order written. */
    @Test
    void labelNamedColumnsBecomeTheirScriptIds() throws Exception {
        // Metadata source for the pet table: it has no property values and one endpoint named
        // after the table. It has three VARCHAR columns: Species and Owner carry an
        // other:internalid attribute naming custrecord_ plus the lowercased name, and id carries
        // none.
        ConfigProperties labels = new ConfigProperties() {
            public String getProperty(String name) {
                return null;
            }

            public ServiceEndpoint[] findEndpoints(String catalog, String schema, String table) {
                return new ServiceEndpoint[] {new ServiceEndpoint(table, "", "", "", "", "", false, List.of())};
            }

            public ColumnInfo[] loadColumns(String catalog, String schema, String table) {
                ColumnInfo[] columns = new ColumnInfo[3];
                String[] names = {"id", "Species", "Owner"};
                for (int i = 0; i < 3; i++) {
                    columns[i] = new ColumnInfo(i + 1, "", "", table, "", names[i], "", java.sql.Types.VARCHAR, 0, 0, 2000, 1, false, false,
                        true, false, false, true, false, "string", null, i == 0 ? List.of() : List.of("other:internalid=custrecord_" + names[i].toLowerCase()));
                }
                return columns;
            }
        };
        Query query = Query.parse("SELECT Species FROM pet p LEFT OUTER JOIN pet o ON p.Owner = o.Species LEFT OUTER JOIN pet x ON o.Owner = x.id");
        SuiteQlUtil.resolveQueryColumns(query, labels);
        // A selected column is replaced by its script id and keeps its label as an alias, so the
        // result column name does not change. In ON conditions only the script id is written, and
        // id, which has no attribute, stays id.
        assertEquals("SELECT custrecord_species AS Species FROM pet p LEFT OUTER JOIN pet o ON p.custrecord_owner = o.custrecord_species"
            + " LEFT OUTER JOIN pet x ON o.custrecord_owner = x.id", write(query));
        // two labels alike get a name each
        Hashtable<String, String> names = new Hashtable<String, String>();
        // makeUniqueKey records each key it hands out in the table. The first Weight comes back
        // unchanged, and the second gets the suffix 2.
        assertEquals("Weight", SuiteQlUtil.makeUniqueKey(names, "Weight"));
        assertEquals("Weight2", SuiteQlUtil.makeUniqueKey(names, "Weight"));
    }

    @Test
    void subjectAltNamesOverrideTheCommonName() throws Exception {
        List<?> certs;
        try (FileInputStream in = new FileInputStream("src/test/resources/cert/chain.pem")) {
            certs = List.copyOf(CertificateFactory.getInstance("X.509").generateCertificates(in));
        }
        X509Certificate leaf = (X509Certificate) certs.get(0);
        // The leaf matches its subject alternative name but not its common name, because
        // alternative names take precedence when they exist.
        assertTrue(ResourceStream.matchesHost(leaf, "leaf.example"));
        assertFalse(ResourceStream.matchesHost(leaf, "Test Leaf"));
        // Without alternative names the first CN counts.
        assertTrue(ResourceStream.matchesHost((X509Certificate) certs.get(1), "test root"));
    }
}
