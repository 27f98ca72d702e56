/*
 * Checks INSERT, UPSERT, UPDATE, DELETE and GETDELETED, asynchronous and batched bulk inserts,
 * typed field writes and the posting-summary conversion, all through the driver with Basic
 * authentication against a NetSuiteStub server. The server is started once in start and shared by
 * every test. Each test opens its own connection with connect, adding any extra settings after the
 * base ones. Results are read back through one, which gives the first column of the first row or
 * null, and all, which gives the first column of every row. Bulk tests fill a #TEMP table first
 * and then insert from it with a single INSERT ... SELECT.
 */
package cdata.jdbc.netsuite;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import netsuitestub.NetSuiteStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Writes, GETDELETED and the posting summary through the driver, against the NetSuite stand-in. */
class NetSuiteWriteTest {
  static NetSuiteStub stub;
  static Path metadata;

  @BeforeAll
  static void start() throws Exception {
    stub = NetSuiteStub.start(0);
    metadata = Files.createTempDirectory("nsmeta");
    // Written for the same version that connect passes as Version, and the URL points
    // NetsuiteMetadataFolder at this folder.
    NetSuiteStub.writeMetadata(metadata, "2019_2");
  }

  @AfterAll
  static void stop() throws Exception {
    stub.stop();
  }

  /**
   * The settings string is appended last. With an empty string, child tables stay hidden, which
   * mistakesGiveTheDriversError relies on.
   */
  static Connection connect(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:netsuite:AccountId=1234567;AuthScheme=Basic;User=admin@example.com;Password=Adm1n!pass;"
        + "RoleId=3;Version=2019_2;WebServiceHost=http://127.0.0.1:" + stub.port() + ";NetsuiteMetadataFolder=" + metadata + ";" + settings);
  }

  /**
   * Returns null when there are no rows, which is what lets aDeletedCustomerIsListedByGetDeleted
   * use assertNull.
   */
  static String one(Statement st, String sql) throws SQLException {
    List<String> values = all(st, sql);
    return values.isEmpty() ? null : values.get(0);
  }

  /**
   * Reads only column 1 of each row, in the order the driver returns them.
   */
  static List<String> all(Statement st, String sql) throws SQLException {
    List<String> values = new ArrayList<>();
    try (ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        values.add(rs.getString(1));
      }
    }
    return values;
  }

  @Test
  void anInsertedCustomerIsFoundByTheNextSelect() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // One affected row, and the following SELECT must find it by its EntityId.
      assertEquals(1, st.executeUpdate("INSERT INTO Customer (EntityId, CompanyName, Email) VALUES ('New One', 'New One Ltd', 'n@example.com')"));
      assertEquals("New One Ltd", one(st, "SELECT CompanyName FROM Customer WHERE EntityId = 'New One'"));
    }
  }

  @Test
  void anInsertIntoAChildListAppendsALineToTheOwner() throws Exception {
    try (Connection c = connect("IncludeChildTables=true"); Statement st = c.createStatement()) {
      String columns = "InternalId, ItemList_Item_Item_InternalId, ItemList_Item_Quantity";
      // The row carries the owner's InternalId 502, so the driver adds a line to that sales order.
      assertEquals(1, st.executeUpdate("INSERT INTO SalesOrder_itemList (" + columns + ") VALUES ('502', '202', 3)"));
      // rows from a temporary table are appended too
      st.executeUpdate("INSERT INTO SalesOrder_itemList#TEMP (" + columns + ") VALUES ('502', '201', 5)");
      st.executeUpdate("INSERT INTO SalesOrder_itemList#TEMP (" + columns + ") VALUES ('502', '202', 6)");
      // Returns 2, one for each temporary row, and both are appended to order 502.
      assertEquals(2, st.executeUpdate("INSERT INTO SalesOrder_itemList (" + columns + ") SELECT " + columns + " FROM SalesOrder_itemList#TEMP"));
      // Order 502 already had a line with quantity 10. The direct insert added 3, and the
      // temporary rows added 5 and 6, in that order.
      assertEquals(List.of("10.0", "3.0", "5.0", "6.0"), all(st, "SELECT ItemList_Item_Quantity FROM SalesOrder_itemList WHERE InternalId = '502'"));
    }
  }

  @Test
  void aChildRowWithoutOwnerAfterAnOwnersRowIsANewRecordNotACopyOfThatRow() throws Exception {
    try (Connection c = connect("IncludeChildTables=true"); Statement st = c.createStatement()) {
      String columns = "InternalId, ItemList_Item_Item_InternalId, ItemList_Item_Quantity";
      // The first temporary row names owner 503. The next row has no owner and must not be merged
      // into 503's order.
      st.executeUpdate("INSERT INTO SalesOrder_itemList#TEMP (" + columns + ") VALUES ('503', '201', 4)");
      st.executeUpdate("INSERT INTO SalesOrder_itemList#TEMP (" + columns + ") VALUES (NULL, '202', 8)");
      // Only the row for 503 counts. The ownerless row is refused and reported as a warning
      // instead.
      assertEquals(1, st.executeUpdate("INSERT INTO SalesOrder_itemList (" + columns + ") SELECT " + columns + " FROM SalesOrder_itemList#TEMP"));
      // Order 503 already had a line with quantity 2, and the appended line adds 4.
      assertEquals(List.of("2.0", "4.0"), all(st, "SELECT ItemList_Item_Quantity FROM SalesOrder_itemList WHERE InternalId = '503'"));
      // the second row is a new sales order, refused for want of a customer
      assertTrue(c.getWarnings().getMessage().contains("entity"), c.getWarnings().getMessage());
    }
  }

  @Test
  void anUpsertUpdatesTheRecordWithThatExternalId() throws Exception {
    // With UseUpserts=true, even a plain INSERT is expected to update the customer that already
    // has this ExternalId.
    try (Connection c = connect("UseUpserts=true"); Statement st = c.createStatement()) {
      assertEquals(1, st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) VALUES ('CUST-110', 'Renamed 110')"));
      assertEquals(1, st.executeUpdate("UPSERT INTO Customer (ExternalId, CompanyName) VALUES ('CUST-111', 'Renamed 111')"));
      // CUST-110 and CUST-111 are expected to belong to customers 110 and 111, so no new records
      // are made.
      assertEquals("Renamed 110", one(st, "SELECT CompanyName FROM Customer WHERE InternalId = '110'"));
      assertEquals("Renamed 111", one(st, "SELECT CompanyName FROM Customer WHERE InternalId = '111'"));
    }
  }

  @Test
  void anAsyncBulkInsertAddsEveryRowOfTheTemporaryTable() throws Exception {
    // UseAsyncServices sends the bulk insert as an asynchronous job.
    try (Connection c = connect("UseAsyncServices=true"); Statement st = c.createStatement()) {
      st.executeUpdate("INSERT INTO [Customer#TEMP] (EntityId, CompanyName) VALUES ('Bulk A', 'Bulk A Ltd')");
      st.executeUpdate("INSERT INTO [Customer#TEMP] (EntityId, CompanyName) VALUES ('Bulk B', 'Bulk B Ltd')");
      // Returns 2, one for each row of the temporary table.
      assertEquals(2, st.executeUpdate("INSERT INTO Customer (EntityId, CompanyName) SELECT EntityId, CompanyName FROM [Customer#TEMP]"));
      assertEquals("Bulk B Ltd", one(st, "SELECT CompanyName FROM Customer WHERE EntityId = 'Bulk B'"));
      // the job, kept in the results of the last write, is followed through checkAsyncStatus and getAsyncResult
      String job;
      // The results of the last write hold the job's id in the externalid column.
      try (ResultSet rs = st.executeQuery("SELECT * FROM [netsuite_result#TEMP]")) {
        assertTrue(rs.next());
        job = rs.getString("externalid");
      }
      try (ResultSet rs = st.executeQuery("EXEC CheckAsyncStatus @JobId = '" + job + "'")) {
        assertTrue(rs.next());
        assertEquals("finished", rs.getString("status"));
      }
      // The job's results are expected to hold one row for each inserted customer.
      assertEquals(2, all(st, "EXEC GetAsyncResults @JobId = '" + job + "'").size());
    }
  }

  @Test
  void anUpdateChangesAFieldAndAChildListRow() throws Exception {
    try (Connection c = connect("IncludeChildTables=true"); Statement st = c.createStatement()) {
      assertEquals(1, st.executeUpdate("UPDATE Customer SET Phone = '555-9999' WHERE InternalId = '102'"));
      assertEquals("555-9999", one(st, "SELECT Phone FROM Customer WHERE InternalId = '102'"));
      // The child row is addressed by the owner's InternalId and its ListId line number.
      assertEquals(1, st.executeUpdate("UPDATE SalesOrder_itemList SET ItemList_Item_Quantity = 7 WHERE InternalId = '501' AND ListId = '2'"));
      assertEquals(List.of("2.0", "7.0"), all(st, "SELECT ItemList_Item_Quantity FROM SalesOrder_itemList WHERE InternalId = '501'"));
    }
  }

  @Test
  void aDeletedCustomerIsListedByGetDeleted() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // The customer is deleted by InternalId, and the next SELECT must find nothing.
      assertEquals(1, st.executeUpdate("DELETE FROM Customer WHERE InternalId = '124'"));
      assertNull(one(st, "SELECT CompanyName FROM Customer WHERE InternalId = '124'"));
      // The customer deleted just now falls after the lower bound.
      assertEquals("124", one(st, "GETDELETED FROM Customer WHERE LastModifiedDate >= '2025-01-01'"));
      // With a strict upper bound, only the older deleted record 99 qualifies.
      assertEquals(List.of("99"), all(st, "GETDELETED FROM Customer WHERE LastModifiedDate < '2024-02-10'"));
      // The same bound with the operands reversed must give the same result.
      assertEquals(List.of("99"), all(st, "GETDELETED FROM Customer WHERE '2024-02-10' > LastModifiedDate"));
      // a list table gives its deleted owners, then the owners there are now
      assertEquals(List.of("499", "501", "502", "503"), all(st, "GETDELETED FROM SalesOrder_itemList").subList(0, 4));
    }
  }

  @Test
  void mistakesGiveTheDriversError() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // A DELETE filtered on anything but the internal id is refused.
      SQLException e = assertThrows(SQLException.class, () -> st.executeUpdate("DELETE FROM Customer WHERE Email = 'x'"));
      assertTrue(e.getMessage().contains("internal id"), e.getMessage());
      // Leaving out companyName is reported by field name.
      e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO Customer (EntityId) VALUES ('No Name')"));
      assertTrue(e.getMessage().contains("companyName"), e.getMessage());
      // Without IncludeChildTables=true, the child table is hidden for writes too.
      e = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO SalesOrder_itemList (InternalId, ItemList_Item_Quantity) VALUES ('501', 1)"));
      assertTrue(e.getMessage().contains("marked as hidden"), e.getMessage());
    }
  }

  @Test
  void thePostingSummaryIsConvertedToTheCurrencyOfASubsidiaryOnRequest() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // Without ConvertToSubsidiary, the amount stays in subsidiary 2's own currency.
      assertEquals("100.0", one(st, "SELECT Amount FROM PostingTransactionSummary WHERE Subsidiary_InternalId = '2'"));
      String sql = "SELECT ConvertedAmount, OriginalCurrency, ConvertedCurrency FROM PostingTransactionSummary"
          + " WHERE Subsidiary_InternalId = '2' AND ConvertToSubsidiary = '1'";
      try (ResultSet rs = st.executeQuery(sql)) {
        assertTrue(rs.next());
        // 100.0 becomes 127.0, so the test data implies a rate of 1.27 from subsidiary 2 to
        // subsidiary 1.
        assertEquals(127.0, rs.getDouble(1), 1e-9);
        assertEquals("2", rs.getString(2));
        assertEquals("1", rs.getString(3));
      }
      // no rate from subsidiary 1 to 2: the amount stays in its own currency
      try (ResultSet rs = st.executeQuery("SELECT ConvertedAmount, OriginalCurrency, ConvertedCurrency FROM PostingTransactionSummary"
          + " WHERE Subsidiary_InternalId = '1' AND ConvertToSubsidiary = '2'")) {
        assertTrue(rs.next());
        // The amount is left at 45.5, and both currency columns report subsidiary 1's currency.
        assertEquals(45.5, rs.getDouble(1), 1e-9);
        assertEquals("1", rs.getString(2));
        assertEquals("1", rs.getString(3));
      }
    }
  }

  @Test
  void fieldsAreWrittenByTypeAndEmptyNonTextFieldsGoToTheNullFieldList() throws Exception {
    try (Connection c = connect(""); Statement st = c.createStatement()) {
      // The entity is given by internal id, and the TranDate text is written as a date.
      st.executeUpdate("INSERT INTO SalesOrder (Entity_InternalId, TranDate, Memo) VALUES ('102', '2024-03-05', 'typed')");
      try (ResultSet rs = st.executeQuery("SELECT Entity_Name, TranDate FROM SalesOrder WHERE Memo = 'typed'")) {
        assertTrue(rs.next());
        // The SELECT resolves customer 102's name from the id that was written.
        assertEquals("Globex", rs.getString(1));
        assertEquals("2024-03-05", rs.getString(2));
      }
      // Sets the boolean field and clears one text field and one date field.
      st.executeUpdate("UPDATE Customer SET IsInactive = true, Phone = NULL, DateCreated = NULL WHERE InternalId = '103'");
      try (ResultSet rs = st.executeQuery("SELECT IsInactive, Phone, DateCreated FROM Customer WHERE InternalId = '103'")) {
        assertTrue(rs.next());
        assertTrue(rs.getBoolean(1));
        // The cleared text field reads back as an empty string.
        assertEquals("", rs.getString(2));
        // The cleared date field goes to the null field list and reads back as SQL NULL.
        assertNull(rs.getString(3));
      }
    }
  }

  @Test
  void bulkRowsGoInBatchesAndARefusedRowBecomesAWarning() throws Exception {
    // BatchSize=1 sends each temporary row in its own batch, so one refused row does not stop the
    // other.
    try (Connection c = connect("BatchSize=1"); Statement st = c.createStatement()) {
      st.executeUpdate("INSERT INTO [Customer#TEMP] (ExternalId, CompanyName) VALUES ('CUST-101', 'Duplicate')");
      st.executeUpdate("INSERT INTO [Customer#TEMP] (ExternalId, CompanyName) VALUES ('BATCH-2', 'Batch Two')");
      // The CUST-101 row is expected to be refused, so only Batch Two counts.
      assertEquals(1, st.executeUpdate("INSERT INTO Customer (ExternalId, CompanyName) SELECT ExternalId, CompanyName FROM [Customer#TEMP]"));
      // The refusal's code is given as the warning's SQLState.
      assertEquals("INVALID_FLD_VALUE", c.getWarnings().getSQLState());
      assertEquals("Batch Two", one(st, "SELECT CompanyName FROM Customer WHERE ExternalId = 'BATCH-2'"));
    }
  }
}
