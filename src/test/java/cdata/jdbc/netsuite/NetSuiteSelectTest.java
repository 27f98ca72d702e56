/*
 * Runs SELECT statements through the JDBC driver against a NetSuiteStub server and checks which
 * WHERE parts go into the search and which the driver evaluates itself, along with ordering,
 * paging, functions, child tables, joins and error messages. The server, the metadata folder and
 * the shared connection are set up once in start and torn down in stop, with the connection closed
 * before the server stops. Most tests go through rows, which turns each result row into
 * pipe-joined text. Tests that need other settings open their own connection with connect.
 * translatorCriteria calls NetsuiteQueryTranslator directly, with table and column info read
 * through the shared connection.
 */
package cdata.jdbc.netsuite;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import MivoVel.ConnectionProperties;
import MivoVel.ConnectionSetup;
import MivoVel.NetsuiteQueryTranslator;
import MivoVel.Query;
import MivoVel.TranslationResult;
import netsuitestub.NetSuiteStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** SELECT over SOAP search through the driver, against the NetSuite stand-in (25 customers, 3 sales orders). */
class NetSuiteSelectTest {
  /**
   * Started once for the class; connect builds its WebServiceHost from stub.port(), so it must be
   * set before any connection is opened.
   */
  static NetSuiteStub stub;
  static Path metadata;
  /**
   * Shared by every test that calls rows, and stays open until stop.
   */
  static Connection conn;

  @BeforeAll
  static void start() throws Exception {
    stub = NetSuiteStub.start(0);
    metadata = Files.createTempDirectory("nsmeta");
    // Must come before connect, because the URL points NetsuiteMetadataFolder at this folder.
    NetSuiteStub.writeMetadata(metadata, "2020_2");
    conn = connect("");
  }

  @AfterAll
  static void stop() throws Exception {
    conn.close();
    stub.stop();
  }

  /**
   * Appends settings after the base properties, so a test can add or restate one, as
   * connect("Pagesize=2") does after the base Pagesize=10. TOKEN is placed directly before
   * OAuthAccessTokenSecret with no separator added, so it has to end with its own semicolon.
   */
  static Connection connect(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:netsuite:AccountId=1234567;WebServiceHost=http://127.0.0.1:" + stub.port()
        + ";NetsuiteMetadataFolder=" + metadata + ";Pagesize=10;IncludeChildTables=true;" + NetSuiteLoginTest.TOKEN
        + "OAuthAccessTokenSecret=f0e3ece1482b9c0a49125ad1ee0d56cc0d4bf9c076b1b61eb7742a40e9cf57b4;" + settings);
  }

  /**
   * Column 1 starts the text and every later column is appended after a '|', so "SELECT
   * InternalId, Symbol" gives "1|USD". A NULL in a later column is appended as the text "null".
   */
  static List<String> rows(String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    // Try-with-resources closes only the statement and result set, which leaves the shared
    // connection usable for the next call.
    try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder row = new StringBuilder(rs.getString(1));
        for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
          row.append('|').append(rs.getString(i));
        }
        rows.add(row.toString());
      }
    }
    return rows;
  }

  @Test
  void whereIsSentToNetSuiteWhenItTranslates() throws Exception {
    // NetSuite matches text without regard to case; the driver's own evaluation would not.
    assertEquals(List.of("101|Acme Corp"), rows("SELECT InternalId, CompanyName FROM Customer WHERE CompanyName = 'acme corp'"));
    // The marker is bound to the text "103", and the test expects exactly one row back.
    try (PreparedStatement ps = conn.prepareStatement("SELECT CompanyName FROM Customer WHERE InternalId = ?")) {
      ps.setString(1, "103");
      ResultSet rs = ps.executeQuery();
      assertTrue(rs.next());
      // Reads the column by a lower-case label, which JDBC matches against CompanyName without
      // regard to case.
      assertEquals("Company 103", rs.getString("companyname"));
      assertFalse(rs.next());
    }
  }

  @Test
  void whereTheSearchCannotTakeRunsInTheDriver() throws Exception {
    // Comparing two columns has no search criterion, so the whole OR is left to the driver. Only
    // 102 passes, through the exact CompanyName branch.
    assertEquals(List.of("102"), rows("SELECT InternalId FROM Customer WHERE Phone = Email OR CompanyName = 'Globex Corporation'"));
    // InternalId is evaluated though not selected; COUNT counts the rows that pass
    assertEquals(List.of("Acme Corp"), rows("SELECT CompanyName FROM Customer WHERE InternalId = 101 OR Phone = 'x'"));
    // The test expects exactly one customer whose EntityId equals its CompanyName.
    assertEquals(List.of("1"), rows("SELECT COUNT(*) FROM Customer WHERE EntityId = CompanyName"));
  }

  @Test
  void ordersAndLimitsAllPagesInTheDriver() throws Exception {
    // With Pagesize=10, all 25 customers arrive in pages of 10, 10 and 5, and all three pages must
    // be read.
    assertEquals(25, rows("SELECT InternalId FROM Customer").size());
    // The descending text sort puts "Globex Corporation" first because 'G' sorts after 'C', and
    // then "Company 125" before "Company 124".
    assertEquals(List.of("Globex Corporation", "Company 125", "Company 124"), rows("SELECT CompanyName FROM Customer ORDER BY CompanyName DESC LIMIT 3"));
    // LIMIT 12 crosses a page boundary: the whole first page plus 2 rows of the second.
    assertEquals(12, rows("SELECT InternalId FROM Customer LIMIT 12").size());
    // The descending InternalId sort is numeric, so 125 and 124 come first.
    assertEquals(List.of("Company 125", "Company 124"), rows("SELECT CompanyName FROM Customer ORDER BY InternalId DESC LIMIT 2"));
  }

  @Test
  void countsChildListsAndGetAllTables() throws Exception {
    // The test data has 5 inactive customers, so the two negated forms that follow expect 25 - 5 =
    // 20.
    assertEquals(List.of("5"), rows("SELECT COUNT(*) FROM Customer WHERE IsInactive = true"));
    // a boolean compared as not equal is the driver's
    assertEquals(List.of("20"), rows("SELECT COUNT(*) FROM Customer WHERE IsInactive <> true"));
    assertEquals(List.of("20"), rows("SELECT COUNT(*) FROM Customer WHERE NOT (IsInactive = true)"));
    // The child table is visible because connect sets IncludeChildTables=true. It gives one row
    // per order line: the owner's TranId, the line's ListId and its amount.
    assertEquals(List.of("SO1001|1|20", "SO1001|2|25.5", "SO1002|1|100", "SO1003|1|20"),
        rows("SELECT TranId, ListId, ItemList_Item_Amount FROM SalesOrder_itemList"));
    assertEquals(List.of("1|USD", "2|GBP"), rows("SELECT InternalId, Symbol FROM Currency"));
    // The quoted '1' still matches InternalId 1, leaving only the USD row.
    assertEquals(List.of("1|USD"), rows("SELECT InternalId, Symbol FROM Currency WHERE InternalId = '1'"));
  }

  @Test
  void functionsRunInTheDriver() throws Exception {
    // For customer 102, a 6-character EntityId gives 6 and 6, and SQUARE(102) gives 10404.0 as a
    // double. PATINDEX finds "lo" at 1-based position 2 in "Globex Corporation", 102 > 101 picks
    // 'Big', and the time prints as 12:30:0 with unpadded seconds.
    assertEquals(List.of("6|6|10404.0|2|Big|12:30:0"), rows("SELECT LENGTH(EntityId) L, OCTET_LENGTH(EntityId), SQUARE(InternalId),"
        + " PATINDEX('%lo%', CompanyName), CASE WHEN InternalId > 101 THEN 'Big' ELSE 'Small' END, TIMEFROMPARTS(12, 30, 0, 0, 0)"
        + " FROM Customer WHERE InternalId = '102'"));
    // COT is given two arguments, and the message must name the function.
    SQLException e = assertThrows(SQLException.class, () -> rows("SELECT COT(InternalId, 1) FROM Customer"));
    assertTrue(e.getMessage().contains("COT"), e.getMessage());
    // PATINDEX with one argument fails the argument-count check.
    e = assertThrows(SQLException.class, () -> rows("SELECT PATINDEX('%o%') FROM Customer"));
    assertTrue(e.getMessage().startsWith("The function PATINDEX takes"), e.getMessage());
  }

  @Test
  void unknownTablesColumnsAndHiddenChildTablesAreRefused() throws Exception {
    // Each refusal is checked against the driver's exact message.
    assertEquals("The Nothing table is not defined.", assertThrows(SQLException.class, () -> rows("SELECT * FROM Nothing")).getMessage());
    assertEquals("Invalid column name 'Foo'.", assertThrows(SQLException.class, () -> rows("SELECT Foo FROM Customer")).getMessage());
    assertEquals("Invalid column name 'Foo'.", assertThrows(SQLException.class, () -> rows("SELECT CompanyName FROM Customer WHERE Foo = 'x'")).getMessage());
    // IncludeChildTables=false comes after the base true, and the test expects it to hide
    // SalesOrder_itemList on this connection.
    try (Connection c = connect("IncludeChildTables=false"); Statement st = c.createStatement()) {
      SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM SalesOrder_itemList"));
      assertTrue(e.getMessage().startsWith("The table SalesOrder_itemList is currently marked as hidden."), e.getMessage());
    }
    // A join with Customer on the left is refused, unlike the SalesOrder-driven join in the next
    // test.
    assertTrue(assertThrows(SQLException.class, () -> rows("SELECT c.CompanyName FROM Customer c LEFT OUTER JOIN SalesOrder s"
        + " ON s.Entity_InternalId = c.InternalId")).getMessage().startsWith("Joins are not supported for the table Customer"));
  }

  @Test
  void leftOuterJoinsReadTheJoinedRecordsColumns() throws Exception {
    // SalesOrder drives the rows, and each order's customer is read through Entity_InternalId.
    String join = "SELECT SalesOrder.TranId, Customer.CompanyName FROM SalesOrder LEFT OUTER JOIN Customer"
        + " ON SalesOrder.Entity_InternalId = Customer.InternalId";
    assertEquals(List.of("SO1001|Acme Corp", "SO1002|Globex Corporation", "SO1003|Acme Corp"), rows(join));
    // The joined record's criterion goes into the search: NetSuite matches text without regard to case.
    assertEquals(List.of("SO1002|Globex Corporation"), rows(join + " WHERE Customer.CompanyName = 'globex corporation'"));
    // Only the join keyword is changed, so the refusal is about the join type alone.
    assertEquals("Only LEFT OUTER joins are supported by NetSuite.", assertThrows(SQLException.class,
        () -> rows(join.replace("LEFT OUTER", "INNER"))).getMessage());
    // a later page reads the joined record's columns too
    try (Connection c = connect("Pagesize=2"); ResultSet rs = c.createStatement().executeQuery(join)) {
      for (String row : List.of("SO1001|Acme Corp", "SO1002|Globex Corporation", "SO1003|Acme Corp")) {
        assertTrue(rs.next());
        assertEquals(row, rs.getString(1) + "|" + rs.getString(2));
      }
      assertFalse(rs.next());
    }
  }

  /** The search criteria the translator writes for each comparison, and which WHERE it leaves to the driver. */
  @Test
  void translatorCriteria() throws Exception {
    // Each case pairs a WHERE clause with a substring the filter XML must contain. A null marks a
    // clause the translator can only partly express.
    String[][] cases = {
      {"CompanyName <> 'A'", "operator=\"isNot\""},
      {"NOT (CompanyName = 'A')", "operator=\"isNot\""},
      {"CompanyName LIKE 'Ac%'", "operator=\"startsWith\""},
      {"CompanyName LIKE '%me%'", "operator=\"contains\""},
      {"InternalId IN ('101','102')", "operator=\"anyOf\""},
      {"Email IS NULL", "operator=\"empty\""},
      {"'2024-03-05' < DateCreated", "operator=\"after\""},
      {"DateCreated BETWEEN '2024-03-01' AND '2024-03-10'", "operator=\"within\""},
      {"CompanyName = 'A' OR Email = 'b'", null},
    };
    // The driver's Connection is cast to ConnectionProperties so its settings and metadata can be
    // read directly.
    ConnectionProperties props = (ConnectionProperties) conn;
    for (String[] c : cases) {
      // A new translator for each case, so each getFilterXml shows only that case's filter.
      NetsuiteQueryTranslator t = new NetsuiteQueryTranslator();
      t.registerSearchMetadata("Customer", ConnectionSetup.getTableInfo(props, null, null, "Customer", true, true));
      t.registerRecordDefinition("Customer", ConnectionSetup.getColumns(props, "Customer"));
      t.readSettings(props);
      Query q = Query.parse("SELECT InternalId FROM Customer WHERE " + c[0]);
      // An OR across two different fields is expected to give Partial, and every other case
      // Complete.
      assertEquals(c[1] == null ? TranslationResult.Partial : TranslationResult.Complete, t.translate(q.getSelect()), c[0]);
      if (c[1] != null) {
        // Only a substring is checked, so other criteria in the XML do not fail the case.
        assertTrue(t.getFilterXml().contains(c[1]), c[0] + ": " + t.getFilterXml());
      }
    }
  }

  @Test
  void internalIdRangesAreSearched() throws Exception {
    // The single lower bound becomes a search range and returns 121 to 125.
    assertEquals(List.of("121", "122", "123", "124", "125"), rows("SELECT InternalId FROM Customer WHERE InternalId > 120"));
    // two lower bounds make no range for the search: the driver applies them
    assertEquals(List.of("121", "122", "123", "124", "125"), rows("SELECT InternalId FROM Customer WHERE InternalId > 110 AND InternalId > 120"));
  }
}
