/*
 * Runs SuiteQL queries, GETDELETED and OAuth 2.0 and 1.0a sign-ins through the driver, with every
 * connection made through the NetSuiteStub proxy and its certificate given as SSLServerCert.
 * settings builds the base Properties, which each test then changes. count opens a connection for
 * a single query, counts the rows and closes both. Each test points OAuthSettingsLocation at its
 * own file in a shared temporary folder. The driver saves tokens there and reads them back on the
 * next connection, which anAuthorizationCodeGivesTokensThatTheSettingsFileKeeps relies on.
 * aDigestProxyIsAnsweredAndAWrongPasswordRefused changes the proxy's authentication and resets it
 * when it finishes.
 */
package cdata.jdbc.netsuite;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import netsuitestub.NetSuiteStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SuiteQL with OAuth 2.0 at the account's own hosts, reached only through the stand-in's proxy,
 * whose certificate the driver trusts through SSLServerCert.
 */
class NetSuiteSuiteQlTest {
  static NetSuiteStub stub;
  /**
   * Holds the OAuth settings files that the tests name.
   */
  static Path dir;

  @BeforeAll
  static void start() throws Exception {
    stub = NetSuiteStub.start(0);
    dir = Files.createTempDirectory("nsoauth");
  }

  @AfterAll
  static void stop() throws Exception {
    stub.stop();
  }

  /** Schema=SuiteQL through the proxy, the access token refreshed at connect and kept in the settings file. */
  static Properties settings(String file) {
    // A new object on each call, so a test can change or remove properties without affecting
    // another.
    Properties p = new Properties();
    p.setProperty("AccountId", "1234567");
    p.setProperty("Schema", "SuiteQL");
    p.setProperty("ProxyServer", "127.0.0.1");
    // Only the host and port of the proxy are given, and every request goes through it.
    p.setProperty("ProxyPort", String.valueOf(stub.proxyPort()));
    p.setProperty("SSLServerCert", stub.certificate());
    // REFRESH trades the refresh token set below for an access token when the connection opens.
    p.setProperty("InitiateOAuth", "REFRESH");
    p.setProperty("OAuthClientId", "0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c0a2c");
    p.setProperty("OAuthClientSecret", "5ec20a2c5ec20a2c5ec20a2c5ec20a2c5ec20a2c5ec20a2c5ec20a2c5ec20a2c");
    p.setProperty("OAuthRefreshToken", "feed0001feed0001feed0001feed0001");
    // The file name is resolved inside dir, where the driver writes the tokens it obtains.
    p.setProperty("OAuthSettingsLocation", dir.resolve(file).toString());
    p.setProperty("Pagesize", "10");
    return p;
  }

  static int count(Properties p, String sql) throws SQLException {
    // The URL carries no properties; everything comes from p. The connection is closed once the
    // rows have been counted.
    try (Connection c = DriverManager.getConnection("jdbc:netsuite:", p); ResultSet rs = c.createStatement().executeQuery(sql)) {
      int n = 0;
      while (rs.next()) {
        n++;
      }
      return n;
    }
  }

  @Test
  void aSelectIsPagedThroughSuiteQl() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:netsuite:", settings("select.txt"));
        ResultSet rs = c.createStatement().executeQuery("SELECT EntityId, CompanyName FROM Customer WHERE EntityId LIKE 'Customer%' ORDER BY InternalId DESC")) {
      // The first row is Customer 125, because the order is by InternalId descending.
      assertTrue(rs.next());
      assertEquals("Customer 125", rs.getString("entityid"));
      int n = 1;
      while (rs.next()) {
        n++;
      }
      // Customers 103 to 125: pages of 10, 10 and 3.
      assertEquals(23, n);
    }
    // A token with its secret signs each request (OAuth 1.0a) instead.
    Properties p = settings("token.txt");
    // Without InitiateOAuth, the access token and its secret set below sign the requests.
    p.remove("InitiateOAuth");
    p.setProperty("OAuthClientId", "c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00");
    p.setProperty("OAuthClientSecret", "5ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2");
    p.setProperty("OAuthAccessToken", "a1b2196c14b28031373ea589a93140ac10ea954f357a59ae3c079487bc59584f");
    p.setProperty("OAuthAccessTokenSecret", "f0e3ece1482b9c0a49125ad1ee0d56cc0d4bf9c076b1b61eb7742a40e9cf57b4");
    assertEquals(23, count(p, "SELECT EntityId FROM Customer WHERE EntityId LIKE 'Customer%'"));
    // An error reply gives its code and detail.
    SQLException e = assertThrows(SQLException.class, () -> count(settings("select.txt"), "SELECT Nope FROM Customer"));
    assertTrue(e.getMessage().startsWith("INVALID_PARAMETER: Invalid search query."), e.getMessage());
  }

  @Test
  void getDeletedReadsTheDeletedRecordTable() throws Exception {
    // Runs under the SuiteQL schema and expects exactly one deleted record, SO0999, after the date
    // bound.
    try (Connection c = DriverManager.getConnection("jdbc:netsuite:", settings("deleted.txt"));
        ResultSet rs = c.createStatement().executeQuery("GETDELETED FROM SalesOrder WHERE LastModifiedDate > '2024-01-01'")) {
      assertTrue(rs.next());
      assertEquals("SO0999", rs.getString("entityid"));
      assertFalse(rs.next());
    }
  }

  @Test
  void anAuthorizationCodeGivesTokensThatTheSettingsFileKeeps() throws Exception {
    Properties p = settings("code.txt");
    // With no refresh token and GETANDREFRESH, the verifier must be exchanged for tokens.
    p.remove("OAuthRefreshToken");
    p.setProperty("InitiateOAuth", "GETANDREFRESH");
    p.setProperty("OAuthVerifier", "c0de0001");
    assertEquals(1, count(p, "SELECT EntityId FROM Customer WHERE EntityId = 'Globex'"));
    // The settings file must hold the refresh token the exchange returned.
    String saved = Files.readString(dir.resolve("code.txt"));
    assertTrue(saved.contains("OAuthRefreshToken=feed0001feed0001feed0001feed0001"), saved);
    // The next connection takes the saved access token; a used-up code would not be asked for.
    p.setProperty("OAuthVerifier", "wrong");
    assertEquals(1, count(p, "SELECT EntityId FROM Customer WHERE EntityId = 'Globex'"));
    // The access token authorises SOAP too, at the account's SuiteTalk host.
    Properties tokens = new Properties();
    // The saved file is read as a Properties file so its access token can be reused.
    tokens.load(new java.io.StringReader(saved));
    Properties soap = settings("soap.txt");
    // Switches to the SOAP schema with the saved access token, and no OAuth exchange.
    soap.setProperty("Schema", "SuiteTalk");
    soap.remove("InitiateOAuth");
    soap.setProperty("OAuthAccessToken", tokens.getProperty("OAuthAccessToken"));
    soap.setProperty("ConnectOnOpen", "true");
    // writeMetadata returns a path inside the metadata folder, so its parent is the folder itself.
    soap.setProperty("NetsuiteMetadataFolder", NetSuiteStub.writeMetadata(dir, "2020_2").getParent().toString());
    // With ConnectOnOpen=true, opening the connection contacts the server, so a successful open is
    // the check here.
    DriverManager.getConnection("jdbc:netsuite:", soap).close();
    // other.txt holds no saved token, so the "wrong" verifier is actually sent and refused with
    // invalid_grant.
    p.setProperty("OAuthSettingsLocation", dir.resolve("other.txt").toString());
    SQLException e = assertThrows(SQLException.class, () -> count(p, "SELECT EntityId FROM Customer"));
    assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
  }

  @Test
  void aDigestProxyIsAnsweredAndAWrongPasswordRefused() throws Exception {
    // The proxy now demands Digest authentication with these credentials.
    stub.proxyAuth("DIGEST", "proxyuser", "Pr0xy!pass");
    try {
      Properties p = settings("digest.txt");
      p.setProperty("ProxyAuthScheme", "DIGEST");
      p.setProperty("ProxyUser", "proxyuser");
      p.setProperty("ProxyPassword", "Pr0xy!pass");
      assertEquals(1, count(p, "SELECT EntityId FROM Customer WHERE EntityId = 'Globex'"));
      p.setProperty("ProxyPassword", "wrong");
      // The same settings with a wrong password must fail at the proxy.
      SQLException e = assertThrows(SQLException.class, () -> count(p, "SELECT EntityId FROM Customer"));
      assertTrue(e.getMessage().contains("Proxy authentication failed"), e.getMessage());
    } finally {
      // In finally, so the proxy stops asking for credentials even when an assertion fails.
      stub.proxyAuth(null, null, null);
    }
  }

  @Test
  void anotherCertificateOrHostNameIsRefused() {
    Properties p = settings("cert.txt");
    // A certificate other than the proxy's own must be rejected.
    p.setProperty("SSLServerCert", "src/test/resources/cert/chain.pem");
    SQLException e = assertThrows(SQLException.class, () -> count(p, "SELECT EntityId FROM Customer"));
    assertTrue(e.getMessage().contains("server certificate was not accepted"), e.getMessage());
    // *.suitetalk.api.netsuite.com covers one label only.
    Properties q = settings("host.txt");
    // The dot adds a label to the account's host name, so the wildcard no longer covers it.
    q.setProperty("AccountId", "1234567.other");
    e = assertThrows(SQLException.class, () -> count(q, "SELECT EntityId FROM Customer"));
    assertTrue(e.getMessage().contains("does not match the host name"), e.getMessage());
  }
}
