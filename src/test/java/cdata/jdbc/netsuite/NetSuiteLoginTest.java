/*
 * Logs in through the driver against a NetSuiteStub server, started once for the class on a free
 * port, with metadata for both versions written to a temp folder. connect puts ConnectOnOpen=true
 * and the stub's address as WebServiceHost in the URL, so each getConnection logs in at once. The
 * tests cover token and basic logins with right and wrong secrets, the refusal of passwords from
 * version 2020_2, and renewing a session after the server restarts.
 */
package cdata.jdbc.netsuite;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import netsuitestub.NetSuiteStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Logging in to the NetSuite stand-in with each scheme, through the driver. */
class NetSuiteLoginTest {
  /**
   * Client id, client secret and access token, also reused by NetSuiteMetadataTest. Each value
   * ends with a semicolon, so further settings can be appended directly.
   */
  static final String TOKEN = "OAuthClientId=c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00c0ffee00;"
      + "OAuthClientSecret=5ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2e75ec2;"
      + "OAuthAccessToken=a1b2196c14b28031373ea589a93140ac10ea954f357a59ae3c079487bc59584f;";
  /**
   * Basic settings pinned to version 2019_2, because passwords are refused from 2020_2.
   */
  static final String BASIC = "AuthScheme=Basic;User=admin@example.com;RoleId=3;Version=2019_2;";
  static NetSuiteStub stub;
  static Path metadata;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the stub pick a free port, which port() then reports.
    stub = NetSuiteStub.start(0);
    metadata = Files.createTempDirectory("nsmeta");
    // Both versions are written because tests connect with 2019_2 and with 2020_2.
    NetSuiteStub.writeMetadata(metadata, "2019_2");
    NetSuiteStub.writeMetadata(metadata, "2020_2");
  }

  @AfterAll
  static void stop() throws Exception {
    stub.stop();
  }

  static Connection connect(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:netsuite:AccountId=1234567;ConnectOnOpen=true;WebServiceHost=http://127.0.0.1:"
        + stub.port() + ";NetsuiteMetadataFolder=" + metadata + ";" + settings);
  }

  @Test
  void tokenLoginSucceedsAndAWrongSecretIsRefused() throws Exception {
    connect("AuthScheme=Token;" + TOKEN + "OAutmVxcdeeAywsuYoagsh=r5f3z4b7y9n2957274822c0u5q6b9p4rv8m1m9c7k7l6416340481q1g5x2l1s9k").close();
    SQLException e = assertThrows(SQLException.class, () -> connect("AuthScheme=Token;" + TOKEN + "OAuthAccessTokenSecret=0000"));
    // The server's fault code leads the error message.
    assertTrue(e.getMessage().startsWith("INVALID_LOGIN_ATTEMPT"), e.getMessage());
  }

  @Test
  void basicLoginSucceedsAndAWrongPasswordIsRefused() throws Exception {
    connect(BASIC + "Password=Adm1n!pass").close();
    SQLException e = assertThrows(SQLException.class, () -> connect(BASIC + "Password=wrong"));
    assertTrue(e.getMessage().startsWith("INVALID_LOGIN_CREDENTIALS"), e.getMessage());
  }

  @Test
  void passwordsAreRefusedFromVersion2020_2() {
    SQLException e = assertThrows(SQLException.class, () -> connect("User=admin@example.com;Password=Adm1n!pass;Version=2020_2"));
    assertTrue(e.getMessage().contains("discontinued by NetSuite as of the 2020.2 version"), e.getMessage());
  }

  @Test
  void aTimedOutSessionIsRenewedAndTheRequestRetried() throws Exception {
    Connection first = connect("AuthScheme=Basic;Version=2019_2;User=sales@example.com;Password=Sa1es!pass;RoleId=1001");
    int port = stub.port();
    // The stub restarts on the same port so the driver's stored host still reaches it. The next
    // connect reuses the pooled session, gets SESSION_TIMED_OUT and succeeds only if it logs in
    // again and retries the request.
    stub.stop();
    stub = NetSuiteStub.start(port);
    // The pooled session is unknown to the restarted server, which answers SESSION_TIMED_OUT.
    connect("AuthScheme=Basic;Version=2019_2;User=sales@example.com;Password=Sa1es!pass;RoleId=1001").close();
    first.close();
  }
}
