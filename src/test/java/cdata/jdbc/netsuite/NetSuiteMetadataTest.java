/*
 * Runs metadata queries, SELECTs and procedure calls through one connection, opened in start and
 * shared by all tests. It reaches a NetSuiteStub server through the stub's proxy port, trusts the
 * stub's certificate as SSLServerCert and uses token authentication. settings builds those
 * properties afresh, each time with a new empty metadata folder, so a test needing a variant
 * connection copies and edits them. Location is a temp folder of .rsd schemas that also holds
 * driver.log. start writes customrecord_pet, one test adds and then deletes Customer_internal.rsd,
 * and CreateRestletSchema writes new schemas there. column reads one column of a result set into a
 * list of strings.
 */
package cdata.jdbc.netsuite;

import static org.junit.jupiter.api.Assertions.*;

import MivoVel.LocaleSetup;
import MivoVel.NetsuiteMetadataConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import netsuitestub.NetSuiteStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tables, columns, keys and procedures through DatabaseMetaData, procedures run by EXEC and
 * CallableStatement, a schema written from a RESTlet (its message in the Logfile): all at the
 * account's hosts behind the stand-in's proxy, with token authentication.
 */
class NetSuiteMetadataTest {
  static NetSuiteStub stub;
  static Path location;
  /**
   * Shared by every test and closed only in stop, so a schema one test writes stays visible to the
   * later tests.
   */
  static Connection conn;

  @BeforeAll
  static void start() throws Exception {
    stub = NetSuiteStub.start(0);
    location = Files.createTempDirectory("nsschema");
    // A custom record type of the account: its fields come from SuiteQL's customfield table.
    Files.writeString(location.resolve("customrecord_pet.rsd"), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">"
        + "<api:info title=\"customrecord_pet\" desc=\"Pets.\" other:recordtype=\"1\"/></api:script>");
    conn = DriverManager.getConnection("jdbc:netsuite:", settings());
  }

  @AfterAll
  static void stop() throws Exception {
    conn.close();
    stub.stop();
  }

  static Properties settings() throws Exception {
    Properties p = new Properties();
    // Splits each setting on ; and then =, so no value may contain an = sign.
    for (String kv : (NetSuiteLoginTest.TOKEN + "OAutmVxcdeeAywsuYoagsh=r5f3z4b7y9n2957274822c0u5q6b9p4rv8m1m9c7k7l6416340481q1g5x2l1s9k").split(";")) {
      p.setProperty(kv.split("=")[0], kv.split("=")[1]);
    }
    // an empty folder: the driver fetches the WSDL and XSDs through the proxy and keeps them there
    Path metadata = Files.createTempDirectory("nsmeta");
    p.setProperty("AccountId", "1234567");
    p.setProperty("NetsuiteMetadataFolder", metadata.toString());
    p.setProperty("Location", location.toString());
    p.setProperty("ProxyServer", "127.0.0.1");
    p.setProperty("ProxyPort", String.valueOf(stub.proxyPort()));
    // The stub's certificate is given as SSLServerCert so the TLS connection through the proxy is
    // accepted.
    p.setProperty("SSLServerCert", stub.certificate());
    p.setProperty("Logfile", location.resolve("driver.log").toString());
    // Verbosity 2 is the level at which the schema writer's message reaches the Logfile checked
    // later.
    p.setProperty("Verbosity", "2");
    return p;
  }

  /**
   * Drains every row and then closes the result set, so the caller cannot read it again.
   */
  static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> values = new ArrayList<>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    rs.close();
    return values;
  }

  @Test
  void tablesAndColumnsOfAStandardAndACustomRecord() throws Exception {
    DatabaseMetaData md = conn.getMetaData();
    List<String> tables = column(md.getTables(null, null, "%", null), "TABLE_NAME");
    assertTrue(tables.containsAll(List.of("Customer", "customrecord_pet", "SalesOrder")), tables.toString());
    // procedures and child tables (without IncludeChildTables) are no tables
    assertFalse(tables.contains("GetServerTime") || tables.contains("SalesOrder_itemList"), tables.toString());
    // Restricting to the schema name SuiteQL returns no tables on this connection.
    assertEquals(List.of(), column(md.getTables(null, "SuiteQL", "%", null), "TABLE_NAME"));
    // %Id matches names ending in Id; only the first two, in metadata order, are checked.
    assertEquals(List.of("InternalId", "ExternalId"), column(md.getColumns(null, null, "Customer", "%Id"), "COLUMN_NAME").subList(0, 2));
    assertEquals(List.of("InternalId"), column(md.getPrimaryKeys(null, null, "Customer"), "COLUMN_NAME"));
    // the six columns of every custom record, then its stored fields; a Long Text field is no column
    ResultSet rs = md.getColumns(null, null, "customrecord_pet", "custrecord%");
    assertTrue(rs.next());
    assertEquals("custrecord_pet_species", rs.getString("COLUMN_NAME"));
    assertTrue(rs.next());
    assertEquals("custrecord_pet_weight", rs.getString("COLUMN_NAME"));
    // The weight field reports DECIMAL with 9 decimal digits.
    assertEquals(java.sql.Types.DECIMAL, rs.getInt("DATA_TYPE"));
    assertEquals(9, rs.getInt("DECIMAL_DIGITS"));
    assertFalse(rs.next());
    // A custom record's key is id, whereas the standard Customer's key is InternalId.
    assertEquals(List.of("id"), column(md.getPrimaryKeys(null, null, "customrecord_pet"), "COLUMN_NAME"));
  }

  @Test
  void aSchemaUrlOfEitherSchemeGivesTheStoredFileName() {
    NetsuiteMetadataConfig config = new NetsuiteMetadataConfig();
    // Both schemes give the same name: the path after /xsd/ has its slashes turned into
    // underscores, so platform/v2020_2_0/core.xsd becomes platform_v2020_2_0_core.xsd.
    assertEquals("platform_v2020_2_0_core.xsd", config.toFileName("https://webservices.netsuite.com/xsd/platform/v2020_2_0/core.xsd"));
    assertEquals("platform_v2020_2_0_core.xsd", config.toFileName("http://webservices.netsuite.com/xsd/platform/v2020_2_0/core.xsd"));
  }

  @Test
  void aStandardRecordsCustomFieldsComeFromItsCustomizations() throws Exception {
    // the internal schema names Customer's custom field type alone: the fields are the account's,
    // by getCustomizationId and getList, those that apply to customers and are active
    Files.writeString(location.resolve("Customer_internal.rsd"), "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">"
        + "<api:info title=\"customer\" other:customfieldtype=\"ENTITY\"/></api:script>");
    // The file is deleted in finally so Customer's columns return to normal for the other tests.
    try {
      ResultSet rs = conn.getMetaData().getColumns(null, null, "Customer", "custentity%");
      assertTrue(rs.next());
      assertEquals("custentity_vip", rs.getString("COLUMN_NAME"));
      // The field's label becomes REMARKS, and its type maps to BOOLEAN.
      assertEquals("VIP", rs.getString("REMARKS"));
      assertEquals(java.sql.Types.BOOLEAN, rs.getInt("DATA_TYPE"));
      assertFalse(rs.next());
      // a SELECT knows the same columns, and reads their values from the records' customFieldList
      assertEquals(List.of("101", "105"), column(conn.createStatement().executeQuery(
          "SELECT InternalId, custentity_vip FROM Customer WHERE custentity_vip = true"), "InternalId"));
    } finally {
      Files.delete(location.resolve("Customer_internal.rsd"));
    }
  }

  @Test
  void proceduresAndTheirParameters() throws Exception {
    DatabaseMetaData md = conn.getMetaData();
    // The pattern GetOAuth% matches both OAuth procedures, listed alphabetically.
    assertEquals(List.of("GetOAuthAccessToken", "GetOAuthAuthorizationURL"), column(md.getProcedures(null, null, "GetOAuth%"), "PROCEDURE_NAME"));
    ResultSet rs = md.getProcedureColumns(null, null, "Attach", null);
    assertTrue(rs.next());
    assertEquals("AttachToId", rs.getString("COLUMN_NAME"));
    assertEquals(DatabaseMetaData.procedureColumnIn, rs.getInt("COLUMN_TYPE"));
    assertEquals(1, rs.getInt("ORDINAL_POSITION"));
    // a text's precision is its length in characters, its octet length three bytes for each
    assertEquals(java.sql.Types.VARCHAR, rs.getInt("DATA_TYPE"));
    assertEquals(2000, rs.getInt("PRECISION"));
    assertEquals(6000, rs.getInt("CHAR_OCTET_LENGTH"));
    // COLUMN_TYPE 4 is DatabaseMetaData.procedureColumnOut, so GetServerTime has a single output
    // and no inputs.
    assertEquals(List.of("4"), column(md.getProcedureColumns(null, null, "GetServerTime", null), "COLUMN_TYPE"));
    // the request carries the connection's account: no input to name another
    assertEquals(List.of("4", "4", "4"), column(md.getProcedureColumns(null, null, "GetDataCenterUrls", null), "COLUMN_TYPE"));
  }

  @Test
  void proceduresOfEachKindRun() throws Exception {
    // a SOAP request with the connection's token
    try (CallableStatement call = conn.prepareCall("{call GetServerTime()}")) {
      call.execute();
      // The value is read by name and must begin with the current year, taken from the local
      // clock.
      assertTrue(call.getString("servertime").startsWith(String.valueOf(java.time.Year.now().getValue())), call.getString(1));
    }
    // no NetSuite call: values of the schema's simple type
    assertEquals(List.of("today", "yesterday"), column(conn.createStatement().executeQuery("EXEC ListSimpleTypeValues @Type = 'SearchDate'"), "value").subList(0, 2));
    // an OAuth 2.0 step (SuiteQL's), before any login
    Properties p = settings();
    // Switching to the SuiteQL schema and dropping the token secret gives a connection that can
    // run the authorization-URL step.
    p.setProperty("Schema", "SuiteQL");
    p.remove("OAuthAccessTokenSecret");
    try (Connection c = DriverManager.getConnection("jdbc:netsuite:", p); CallableStatement call = c.prepareCall("EXEC GetOAuthAuthorizationURL ?, ?, 'st1'")) {
      call.setString(1, "http://localhost/cb");
      call.setNull(2, java.sql.Types.VARCHAR);
      ResultSet rs = call.executeQuery();
      assertTrue(rs.next());
      // The URL uses the account id as host and the client id, the URL-encoded callback and scope
      // rest_webservices. The state st1 comes from the third argument, and the null second
      // argument adds nothing.
      assertEquals("https://1234567.app.netsuite.com/app/login/oauth2/authorize.nl?response_type=code&client_id=c0ffee00c0ffee00c0ffee00c0ffee00"
          + "c0ffee00c0ffee00c0ffee00c0ffee00&redirect_uri=http%3A%2F%2Flocalhost%2Fcb&scope=rest_webservices&state=st1", rs.getString("url"));
    }
  }

  @Test
  void aSchemaWrittenFromARestletIsThenATable() throws Exception {
    ResultSet rs = conn.createStatement().executeQuery(
        "EXEC CreateRestletSchema @TableName = 'Active Customers', @ScriptId = '7', @DeploymentNum = '1', @SearchId = 'customsearch_active'");
    assertTrue(rs.next());
    assertEquals("success", rs.getString("result"));
    assertEquals(3, rs.getInt("columns"));
    assertTrue(Files.isRegularFile(location.resolve("ActiveCustomers.rsd")));
    // the writer's message, relayed to the Logfile at Verbosity 2
    assertTrue(Files.readString(location.resolve("driver.log")).contains("\t2\tSchema: ActiveCustomers.rsd: The schema " + location + " was created."));
    ResultSet columns = conn.getMetaData().getColumns(null, null, "ActiveCustomers", null);
    assertEquals(List.of("entityid", "companyname", "datecreated"), column(columns, "COLUMN_NAME"));
    // DATA_TYPE 93 is java.sql.Types.TIMESTAMP.
    assertEquals(List.of("93"), column(conn.getMetaData().getColumns(null, null, "ActiveCustomers", "datecreated"), "DATA_TYPE"));
    // a SELECT pages through the saved search with the schema's ids; WHERE is the driver's
    rs = conn.createStatement().executeQuery("SELECT entityid, datecreated FROM ActiveCustomers WHERE companyname LIKE 'Glob%'");
    assertTrue(rs.next());
    assertEquals("Globex", rs.getString("entityid"));
    assertEquals(java.sql.Timestamp.valueOf("2024-02-20 14:05:00"), rs.getTimestamp("datecreated"));
    assertFalse(rs.next());
    List<String> entities = column(conn.createStatement().executeQuery("SELECT * FROM ActiveCustomers"), "entityid");
    // SELECT * returns all 20 rows, and COUNT(*) agrees.
    assertEquals(20, entities.size());
    assertEquals("Acme Corp", entities.get(0));
    assertEquals(List.of("20"), column(conn.createStatement().executeQuery("SELECT COUNT(*) AS n FROM ActiveCustomers"), "n"));
    // a search id that is encoded in the URL is signed as NetSuite reads it: the token is accepted
    SQLException e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery(
        "EXEC CreateRestletSchema @TableName = 'Other', @ScriptId = '7', @DeploymentNum = '1', @SearchId = 'customsearch active'"));
    assertTrue(e.getMessage().contains("SSS_INVALID_SCRIPTLET_ID"), e.getMessage());
    // a description with quotes and an ampersand
    conn.createStatement().executeQuery("EXEC CreateRestletSchema @TableName = 'Quoted', @ScriptId = '7', @DeploymentNum = '1',"
        + " @SearchId = 'customsearch_active', @Description = 'The \"active\" & VIP customers.'");
    assertEquals(List.of("entityid", "companyname", "datecreated"), column(conn.getMetaData().getColumns(null, null, "Quoted", null), "COLUMN_NAME"));
  }

  @Test
  void aTemporaryTableIsReadInMemory() throws Exception {
    // The #TEMP suffix keeps the table in memory. The second insert leaves out Name, and SELECT *
    // returns the Note values in insert order under the lowercase label note.
    conn.createStatement().executeUpdate("INSERT INTO Memo#TEMP (Name, Note) VALUES ('a', 'x')");
    conn.createStatement().executeUpdate("INSERT INTO Memo#TEMP (Note) VALUES ('y')");
    assertEquals(List.of("x", "y"), column(conn.createStatement().executeQuery("SELECT * FROM Memo#TEMP"), "note"));
  }

  @Test
  void aRequiredInputLeftOutIsTheDriversErrorInTheLanguageSet() throws Exception {
    // A missing required input is reported as SQLNonTransientException with SQLState 42506 and an
    // English message.
    SQLException e = assertThrows(SQLNonTransientException.class, () -> conn.createStatement().executeQuery("EXEC Attach @AttachToType = 'customer'"));
    assertEquals("42506", e.getSQLState());
    assertEquals("Specify a value for AttachToId", e.getMessage());
    // The language setting is global, so it is reset to en in finally for the tests that follow.
    LocaleSetup.setLanguage("ja");
    try {
      e = assertThrows(SQLException.class, () -> conn.createStatement().executeQuery("EXEC Attach @AttachToType = 'customer'"));
      assertEquals(" AttachToId に値を指定してください。", e.getMessage());
    } finally {
      LocaleSetup.setLanguage("en");
    }
    // A procedure that does not exist fails at execute.
    assertThrows(SQLException.class, () -> conn.prepareCall("{call NoSuchProcedure()}").execute());
  }

  @Test
  void attachRecordsAnAttachmentToARecordThatExists() throws Exception {
    // SOAP sent in plain HTTP through the proxy
    Properties p = settings();
    p.setProperty("WebServiceHost", "http://127.0.0.1:" + stub.port());
    try (Connection c = DriverManager.getConnection("jdbc:netsuite:", p)) {
      String attach = "EXEC Attach @AttachToId = '%s', @AttachToType = 'customer', @AttachedRecordId = '501', @AttachedRecordType = 'salesOrder'";
      // The result's baseref_internalid is the record attached to, 101. Id 9999 gives NetSuite's
      // record-not-found message as the error.
      assertEquals(List.of("101"), column(c.createStatement().executeQuery(String.format(attach, "101")), "baseref_internalid"));
      assertEquals("That record does not exist.", assertThrows(SQLException.class,
          () -> c.createStatement().executeQuery(String.format(attach, "9999"))).getMessage());
    }
  }

  @Test
  void anUploadedFileIsDownloadedWithTheSameContent() throws Exception {
    Path up = Files.writeString(location.resolve("up.txt"), "hello");
    // UploadFile returns the new file's internal id, which DownloadFile then uses.
    List<String> id = column(conn.createStatement().executeQuery("EXEC UploadFile @Name = 'hello.txt', @FolderId = '1', @LocalFile = '" + up + "'"), "baseref_internalid");
    Path down = location.resolve("down.txt");
    ResultSet rs = conn.createStatement().executeQuery("EXEC DownloadFile @InternalId = '" + id.get(0) + "', @LocalFile = '" + down + "'");
    // The content column holds the bytes in Base64, here aGVsbG8= for hello, and the same bytes
    // are written to LocalFile.
    assertEquals(List.of("aGVsbG8="), column(rs, "content"));
    assertEquals("hello", Files.readString(down));
    // A missing local file fails with just the file's path as the message.
    assertEquals(location.resolve("no.txt").toString(), assertThrows(SQLException.class, () -> conn.createStatement().executeQuery(
        "EXEC UploadFile @Name = 'no.txt', @FolderId = '1', @LocalFile = '" + location.resolve("no.txt") + "'")).getMessage());
    // Downloading an unknown id fails, and the message starts with the fault code RCRD_DSNT_EXIST.
    assertEquals("RCRD_DSNT_EXISTThat record does not exist.", assertThrows(SQLException.class,
        () -> conn.createStatement().executeQuery("EXEC DownloadFile @InternalId = '999'")).getMessage());
  }

  @Test
  void theSavedSearchesOfASearchTypeAreListed() throws Exception {
    // Lists the script ids of the saved searches for the customer type.
    assertEquals(List.of("customsearch_active", "customsearch_vip"),
        column(conn.createStatement().executeQuery("EXEC GetSavedSearch @SearchType = 'customer'"), "recordref_scriptid"));
    // An unknown search type is reported as the fault code, a colon and NetSuite's message.
    assertEquals("INVALID_SRCH_TYPE: The search type nothing is not known.", assertThrows(SQLException.class,
        () -> conn.createStatement().executeQuery("EXEC GetSavedSearch @SearchType = 'nothing'")).getMessage());
  }
}
