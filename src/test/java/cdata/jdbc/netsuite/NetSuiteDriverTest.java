/*
 * Exercises the NetSuite JDBC driver through DriverManager: which URL prefixes it accepts and the
 * DriverPropertyInfo it reports for plain, product-prefixed and config-file URLs. It also checks
 * that connect rejects unknown property names, that URL values override Properties, and that a
 * closed connection refuses further use. The remaining tests cover the sync defaults that write an
 * OAuth settings file under user.home, the runtime key handling and the full property table of
 * each product. props builds Properties from name and value pairs.
 */
package cdata.jdbc.netsuite;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class NetSuiteDriverTest {
  private static Properties props(String... kv) {
    Properties p = new Properties();
    for (int i = 0; i < kv.length; i += 2) {
      p.setProperty(kv[i], kv[i + 1]);
    }
    return p;
  }

  @Test
  void registeredDriverAcceptsItsUrlForms() throws Exception {
    // Loading the class registers the driver, so getDriver can find it by the bare prefix.
    Class.forName("cdata.jdbc.netsuite.NetSuiteDriver");
    Driver d = DriverManager.getDriver("jdbc:netsuite:");
    assertTrue(d instanceof NetSuiteDriver);
    // The prefix is matched without regard to case. An extra vendor segment, a config: form and
    // the sync: or odbc: product prefixes are also accepted.
    for (String url : new String[] {"jdbc:netsuite:AccountId=1", "JDBC:CData:NetSuite:", "jdbc:cdata:netsuite:config:x", "sync:jdbc:netsuite:", "odbc:jdbc:cdata:netsuite:"}) {
      assertTrue(d.acceptsURL(url), url);
    }
    // Rejected forms: null, empty, another driver's URL, a misspelled name, an unknown product
    // prefix and the prefix without its trailing colon.
    for (String url : new String[] {null, "", "jdbc:mysql://h/db", "jdbc:netsuit:", "other:jdbc:netsuite:", "jdbc:netsuite"}) {
      assertFalse(d.acceptsURL(url), url);
    }
    // For a URL it does not accept, connect returns null instead of throwing, so DriverManager can
    // try other drivers.
    assertNull(d.connect("jdbc:mysql://h/db", new Properties()));
  }

  @Test
  void propertyInfoGivesDefaultsForPlainAndProductUrls() throws Exception {
    NetSuiteDriver d = new NetSuiteDriver();
    DriverPropertyInfo[] plain = d.getPropertyInfo("jdbc:netsuite:accountid=42", props("Version", "ignored"));
    // 86 is the entry count for the plain jdbc form, the same as getPropertyInfo("jdbc", false)
    // reports below.
    assertEquals(86, plain.length);
    DriverPropertyInfo account = find(plain, "AccountId");
    assertEquals("42", account.value);
    assertTrue(account.required);
    assertEquals("Auto", find(plain, "AuthScheme").value);
    assertEquals(Arrays.asList("Auto", "Basic", "OAuth", "Token"), Arrays.asList(find(plain, "AuthScheme").choices));
    assertNotNull(find(plain, "User "));
    // as connect reads them: a prefix in any case, names in their usual mixed case
    assertEquals("42", find(d.getPropertyInfo("JDBC:NetSuite:accountid=42", null), "AccountId").value);
    // Spaces inside a URL key are dropped before matching, so Auth Scheme sets AuthScheme.
    DriverPropertyInfo[] mixed = d.getPropertyInfo("jdbc:netsuite:AccountId=42;Auth Scheme=Token", null);
    assertEquals("42", find(mixed, "AccountId").value);
    assertEquals("Token", find(mixed, "AuthScheme").value);

    // Under the cloudhub prefix, AuthScheme defaults to OAuth and becomes required, unlike Auto
    // for the plain form.
    DriverPropertyInfo[] cloud = d.getPropertyInfo("cloudhub:jdbc:netsuite:", null);
    DriverPropertyInfo scheme = find(cloud, "AuthScheme");
    assertEquals("OAuth", scheme.value);
    assertTrue(scheme.required);

    // A config: URL names a file whose semicolon-separated settings are read like URL settings, so
    // authscheme=Token becomes the AuthScheme value.
    Path file = Files.writeString(Files.createTempFile("netsuite", ".conf"), "accountid=42;authscheme=Token");
    assertEquals("Token", find(d.getPropertyInfo("jdbc:cdata:netsuite:config:" + file, null), "AuthScheme").value);
  }

  /**
   * Exact, case-sensitive name match; returns null when no entry has that name.
   */
  private static DriverPropertyInfo find(DriverPropertyInfo[] infos, String name) {
    return Arrays.stream(infos).filter(i -> i.name.equals(name)).findFirst().orElse(null);
  }

  @Test
  void connectRefusesAnUnknownProperty() {
    SQLException fromProps = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:netsuite:", props("Colour", "red")));
    // The error names the unknown key in lowercase. For a URL key the space is also removed, so
    // Bogus Key is reported as boguskey.
    assertTrue(fromProps.getMessage().contains("colour"), fromProps.getMessage());
    SQLException fromUrl = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:netsuite:Account_Id=1;Bogus Key=2"));
    assertTrue(fromUrl.getMessage().contains("boguskey"), fromUrl.getMessage());
    // In 'it''s the doubled quote stands for one quote character, so the quoted value never ends
    // and the URL is refused.
    assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:netsuite:User='it''s"));
  }

  @Test
  void connectionHoldsUrlAndPropertyValuesWithTheUrlWinning() throws Exception {
    // Keys are matched regardless of case, spaces and underscores, and a quoted value keeps its
    // semicolon. Role_Id from the URL (3;4) wins over roleid from Properties (9).
    Connection c = DriverManager.getConnection("jdbc:netsuite:Account Id=ACCT_1;Role_Id='3;4';Schema=SuiteQL",
        props("User", "info-user", "roleid", "9", "Timeout", "60"));
    NetSuiteConnection conn = (NetSuiteConnection) c;
    assertEquals("ACCT_1", conn.getProperty("AccountId"));
    assertEquals("3;4", conn.getProperty("roleid"));
    assertEquals("info-user", conn.getProperty("user"));
    assertEquals(60, conn.getInt("Timeout", 0));
    // Version was given neither in the URL nor in Properties, so 2020_2 is the default.
    assertEquals("2020_2", conn.getProperty("Version"));
    DatabaseMetaData meta = c.getMetaData();
    assertEquals("NetSuite", meta.getDatabaseProductName());
    assertEquals("20.0.7832.0", meta.getDriverVersion());
    assertTrue(meta.getURL().startsWith("jdbc:netsuite:Account Id"));
    c.close();
    assertTrue(c.isClosed());
    // Once the connection is closed, getMetaData throws.
    assertThrows(SQLException.class, c::getMetaData);
  }

  @Test
  void theSyncDefaultsKeepTheTokensInAFileWhoseFoldersAreMade() throws Exception {
    // user.home is JVM-wide, so it is pointed at a temp folder for the settings file and restored
    // in finally for later tests.
    String home = System.getProperty("user.home");
    Path temp = Files.createTempDirectory("home");
    System.setProperty("user.home", temp.toString());
    try {
      // InitiateOAuth=REFRESH with the default OAuthSettingsLocation; SuiteQL logs in with no request
      DriverManager.getConnection("sync:jdbc:netsuite:AccountId=1;Schema=SuiteQL;ConnectOnOpen=true;OAuthAccessToken=t1").close();
      // The folders under the temporary home did not exist beforehand, so this read only succeeds
      // if connect created them.
      assertTrue(Files.readString(temp.resolve("ExampleVendor/NetSuite Data Provider/OAuthSettings.txt")).contains("OAuthAccessToken=t1"));
    } finally {
      System.setProperty("user.home", home);
    }
  }

  @Test
  void runtimeKeyIsNeverAccepted() throws Exception {
    // checkRTK returns false both for an arbitrary key and for the key just set, and getRTK starts
    // as an empty string. A key set with setRTK is copied into new connections as the rtk
    // property, and it is reset to null in finally.
    assertFalse(NetSuiteDriver.checkRTK("ANY-KEY"));
    assertEquals("", NetSuiteDriver.getRTK());
    NetSuiteDriver.setRTK("SOME-KEY");
    try {
      assertEquals("SOME-KEY", NetSuiteDriver.getRTK());
      assertFalse(NetSuiteDriver.checkRTK(NetSuiteDriver.getRTK()));
      NetSuiteConnection c = (NetSuiteConnection) DriverManager.getConnection("jdbc:netsuite:");
      assertEquals("SOME-KEY", c.getProperty("rtk"));
    } finally {
      NetSuiteDriver.setRTK(null);
    }
  }

  @Test
  void everyPropertyOfEachProductTableIsAcceptedByConnect() throws Exception {
    for (String product : new String[] {"jdbc", "odbc", "sync"}) {
      // With true, each product's full table is returned with 15 fields per row. Field 0 is the
      // name, field 3 the default value, and field 8 a flag spelled true or false.
      List<String[]> rows = NetSuiteDriver.getPropertyInfo(product, true);
      Properties p = new Properties();
      for (String[] row : rows) {
        assertEquals(15, row.length);
        assertTrue(row[8].equals("true") || row[8].equals("false"), product + ": " + row[0]);
        if (!row[0].equals("UseConnectionPooling") || !product.equals("odbc")) {
          p.setProperty(row[0], row[3]);
        }
      }
      // Only the jdbc table is used to connect: it has 192 rows in full and 86 when the second
      // argument is false, and connect must accept every default value.
      if (product.equals("jdbc")) {
        assertEquals(192, rows.size());
        assertEquals(86, NetSuiteDriver.getPropertyInfo(product, false).size());
        DriverManager.getConnection("jdbc:netsuite:", p).close();
      }
    }
  }
}
