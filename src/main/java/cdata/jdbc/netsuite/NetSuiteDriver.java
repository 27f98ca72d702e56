/*
 * Implements a JDBC driver that recognizes NetSuite connection URLs, merges caller properties with
 * settings carried in the URL, and passes the merged table to ConnectorRegistry, whose result
 * NetSuiteConnection wraps. Loading the class registers one instance with DriverManager, so
 * callers reach connect through DriverManager rather than by constructing the driver. connect and
 * getPropertyInfo follow the same prefix rules: text after a recognized prefix is resolved and
 * parsed as connection settings, while a product-qualified prefix switches to a setting table from
 * SettingRegistry. Keys are normalized by removing spaces, lowercasing and, except for _persist_
 * keys, removing underscores. A static runtime key set through setRTK fills the rtk entry of any
 * later connection that supplies none.
 */
package cdata.jdbc.netsuite;

import MivoVel.LicenseDescriptions;
import MivoVel.ProviderMetadata;
import MivoVel.ConnectionHelper;
import MivoVel.ConnectionProperties;
import MivoVel.ValueResolver;
import MivoVel.BaseDriver;
import MivoVel.ConnectionSetup;
import MivoVel.ConfigOption;
import MivoVel.SettingRegistry;
import MivoVel.ConnectorRegistry;
import MivoVel.ConnectionConfig;
import MivoVel.SettingDefinition;
import MivoVel.LocaleSetup;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * validateProperty, called from connect, is not declared here and so comes from BaseDriver. The
 * Driver interface methods are the entry points DriverManager uses: acceptsURL to pick this
 * driver, connect to open a connection and getPropertyInfo for tools that list settings.
 */
public class NetSuiteDriver extends BaseDriver implements Driver {
  /**
   * Product names that may come before a base prefix, giving URLs such as name:jdbc:netsuite:...
   * Every loop over this array in the class starts at index 1, so entry 0 never forms an accepted
   * or parsed prefix.
   */
  private static final String[] productPrefixes = MivoVel.SettingRegistry.productNames;
  /**
   * All prefix constants are lowercase, and every comparison lowercases the URL first, so matching
   * ignores case: "JDBC:CData:NetSuite:" is accepted like the lowercase form.
   */
  private static final String cdataUrlPrefix = "jdbc:cdata:netsuite:";
  private static final String netsuiteUrlPrefix = "jdbc:netsuite:";
  private static final String tableauConnectorName = "Tableau Connector";
  /**
   * This prefix begins with cdataUrlPrefix, so connect must test it before the plain prefix; if
   * the order were swapped, a config URL would be parsed as an ordinary URL whose settings start
   * with "config:" and the driver-config connector would never be chosen.
   */
  private static final String configUrlPrefix = "jdbc:cdata:netsuite:config:";
  
  /**
   * Shared by every driver instance and connection in the JVM. It is null until setRTK is called;
   * connect reads it when the caller and URL leave rtk empty, and getRTK reads it before falling
   * back to a machine-key lookup.
   */
  private static String runtimeKey;

  static {
      // Runs once, when the class is initialized, and before the instance below is registered, so
      // the language is set before any connection can be requested through DriverManager.
      LocaleSetup.setLanguage("en");
      try {
          // Registering in the static initializer means that loading the class, for example with
          // Class.forName, is enough for DriverManager.getConnection to offer URLs to this driver.
          DriverManager.registerDriver(new NetSuiteDriver());
      } catch (Exception ex) {
      
      }
  }
  
  /**
   * The stored key applies only to connections opened afterwards, because connect copies it into
   * each connection's property table at open time. Passing null removes the fallback again.
   */
  public static void setRTK(String rtk) {
    runtimeKey = rtk;
  }
  
  /**
   * Returns the key set through setRTK when there is one; otherwise asks LicenseDescriptions,
   * passing this driver's class. The looked-up key is not stored in runtimeKey, so each call with
   * no key set repeats the lookup. A null result from either source becomes the empty string, so
   * callers never receive null.
   */
  public static String getRTK() throws Exception { 
    String key = runtimeKey;
    if (key == null) { 
        // A throwaway instance exists only to supply the class object for the lookup.
        NetSuiteDriver d = new NetSuiteDriver();
        key = LicenseDescriptions.checkMachineKey(13, d.getClass(), new int[1]);
    }
    return (key == null) ? "" : key; 
  }
  
  /**
   * Reports whether LicenseDescriptions accepts the key; a result code of 0 is treated as success
   * and any other code as failure.
   */
  public static boolean checkRTK(String rtk) { 
    return LicenseDescriptions.verifyRuntimeKey(13, null, rtk) == 0;
  }

  /**
   * DriverManager registration and getRTK both construct instances through this no-argument
   * constructor, so it must stay public and without parameters.
   */
  public NetSuiteDriver() throws SQLException {
  }
  
  /**
   * Accepts jdbc:cdata:netsuite:... and jdbc:netsuite:... in any case, plus either form qualified
   * by a product name from productPrefixes. For example "JDBC:NetSuite:User=a" is accepted, while
   * null, "" and "jdbc:mysql:x" return false. Only the prefix is checked; the settings after it
   * are not inspected here.
   */
  @Override
  public boolean acceptsURL(String url) throws SQLException {
    if (url != null && !url.isEmpty()) {
      String lowerUrl = url.toLowerCase();
      if (!lowerUrl.startsWith(cdataUrlPrefix) && !lowerUrl.startsWith(netsuiteUrlPrefix)) {
        // Tried only when neither plain prefix matches; returns on the first product name whose
        // qualified form starts the URL.
        for (int i = 1; i < productPrefixes.length; i++) {
          if (lowerUrl.startsWith(productPrefixes[i] + ":" + cdataUrlPrefix) || lowerUrl.startsWith(productPrefixes[i] + ":" + netsuiteUrlPrefix)) {
            return true;
          }
        }
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Convenience overload that delegates with an empty Properties, so all settings must come from
   * the URL or from the fallbacks in the main connect.
   */
  public Connection connect(String url) throws SQLException {
    return connect(url, new Properties());
  }
  
  /**
   * Returns a new list on every call, so callers may modify it. These lowercase names are accepted
   * during key validation in connect and are copied into the connection table only when the caller
   * supplied them, because connect passes a null default for each.
   */
  private static ArrayList<String> getConfigKeys() {
    ArrayList<String> keys = new ArrayList<String>();
    keys.add("allowloadlocalinfile");
    keys.add("allowlocalinfile");
    keys.add("allowreadonlycolumnsinupdate");
    keys.add("booleanasbit");
    keys.add("booleancolumnsize");
    keys.add("cachecommandtimeout");
    keys.add("cacheoptions");
    keys.add("cacheschema");
    keys.add("cachestatusconnection");
    keys.add("cachestatusprovider");
    keys.add("cachetransactionsize");
    keys.add("charset");
    keys.add("checkpromptmode");
    keys.add("class");
    keys.add("clientculture");
    keys.add("connecttimeout");
    keys.add("contentbidiformatstr");
    keys.add("convertdatetimetogmt");
    keys.add("culture");
    keys.add("database");
    keys.add("datestringformat");
    keys.add("datetimestringformat");
    keys.add("defaultcolumnsize");
    keys.add("defaultdecimalprecision");
    keys.add("defaultdecimalscale");
    keys.add("defaulttimestampscale");
    keys.add("disabletelemetry");
    keys.add("driver");
    keys.add("emptydatevalue");
    keys.add("enabledscripttypes");
    keys.add("enableloosecriteriaevaluation");
    keys.add("enablemultipesyncs");
    keys.add("enablemultithreadselect");
    keys.add("enablepowerbicriteriamodifier");
    keys.add("encalgo");
    keys.add("enciv");
    keys.add("enckey");
    keys.add("enckeylen");
    keys.add("excludeembeddedschemas");
    keys.add("executestoredprocforschema");
    keys.add("hideconnectionstringinlog");
    keys.add("hideproperties");
    keys.add("ignoretypeerrors");
    keys.add("ignoretypes");
    keys.add("includecustomtransactiontables");
    keys.add("includeparentcolumnsonchild");
    keys.add("includesynonyms");
    keys.add("jar");
    keys.add("jdbcdriverclassname");
    keys.add("jdbcurl");
    keys.add("labelbypass");
    keys.add("logoutunknownsessions");
    keys.add("logprefix");
    keys.add("maxkeycolumnsize");
    keys.add("maxprecision");
    keys.add("maxthreads");
    keys.add("metadatabidiformatstr");
    keys.add("minimumdatetime");
    keys.add("oauthencryptkey");
    keys.add("oauthtokenleasetime");
    keys.add("odadriverclass");
    keys.add("odajndiname");
    keys.add("odapassword");
    keys.add("odapropertyconfigid");
    keys.add("odaurl");
    keys.add("odauser");
    keys.add("oemkey");
    keys.add("pli");
    keys.add("preferreddateformats");
    keys.add("preloaddatalocation");
    keys.add("prompt");
    keys.add("providerpermissions");
    keys.add("pushexactnetsuitexml");
    keys.add("pwd");
    keys.add("querycache");
    keys.add("remarksreporting");
    keys.add("replaceinvaliddateswithnull");
    keys.add("replaceinvalidtypeswithnull");
    keys.add("replicateignoredeletederrors");
    keys.add("replicateinterval");
    keys.add("replicatestartdate");
    keys.add("returncatalog");
    keys.add("returnschema");
    keys.add("returnviewsastables");
    keys.add("schemacacheduration");
    keys.add("selectmethod");
    keys.add("sessiondirectory");
    keys.add("setbigstringtryclob");
    keys.add("sslcert");
    keys.add("supportaccesslinkedmode");
    keys.add("supportscatalogsintabledefinitions");
    keys.add("supportsschemasintabledefinitions");
    keys.add("throwskeynotfound");
    keys.add("timestringformat");
    keys.add("transactionasbatch");
    keys.add("uid");
    keys.add("url");
    keys.add("useaggregatepostfix");
    keys.add("usecacheinaccesslinkedmode");
    keys.add("useinternalsecurityapi");
    keys.add("userdefinedviews");
    keys.add("username");
    keys.add("userviewsschemaname");
    keys.add("usesandbox");
    keys.add("usesessions");
    keys.add("validatestoredprocedureparameters");
    return keys;
  }
  
  /**
   * Returns null for URLs this driver does not accept, as JDBC expects, so DriverManager can try
   * another driver. Otherwise it picks the settings text and optional product table from the URL
   * prefix, normalizes and validates caller properties, applies defaults, overlays settings parsed
   * from the URL, fills rtk from the static key if needed, and builds the connection from the
   * merged table.
   */
  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    // Every lowercase, space-free and underscore-free property name that validateProperty is asked
    // about is checked against this set, built fresh on each call from the names below plus
    // getConfigKeys.
    HashSet<String> keys = new HashSet<String>();
    keys.add("accountid");
    keys.add("aggregatecolumnmode");
    keys.add("applicationid");
    keys.add("authkey");
    keys.add("authscheme");
    keys.add("authtoken");
    keys.add("autocache");
    keys.add("batchsize");
    keys.add("browsableschemas");
    keys.add("cacheconnection");
    keys.add("cachedriver");
    keys.add("cachelocation");
    keys.add("cachemetadata");
    keys.add("cachetolerance");
    keys.add("callbackurl");
    keys.add("connectionlifetime");
    keys.add("connectonopen");
    keys.add("customfieldpermissions");
    keys.add("firewallpassword");
    keys.add("firewallport");
    keys.add("firewallserver");
    keys.add("firewalltype");
    keys.add("firewalluser");
    keys.add("includechildtables");
    keys.add("includecustomfieldcolumns");
    keys.add("includecustomlisttables");
    keys.add("includecustomrecordtables");
    keys.add("includereferencecolumns");
    keys.add("initiateoauth");
    keys.add("location");
    keys.add("logfile");
    keys.add("logmodules");
    keys.add("maximumconcurrentsessions");
    keys.add("maxlogfilecount");
    keys.add("maxlogfilesize");
    keys.add("maxrows");
    keys.add("netsuitemetadatafolder");
    keys.add("oauthaccesstoken");
    keys.add("oauthaccesstokensecret");
    keys.add("oauthclientid");
    keys.add("oauthclientsecret");
    keys.add("oauthexpiresin");
    keys.add("oauthrefreshtoken");
    keys.add("oauthsettingslocation");
    keys.add("oauthtokentimestamp");
    keys.add("oauthverifier");
    keys.add("oauthversion");
    keys.add("offline");
    keys.add("other");
    keys.add("pagesize");
    keys.add("password");
    keys.add("poolidletimeout");
    keys.add("poolmaxsize");
    keys.add("poolminsize");
    keys.add("poolwaittime");
    keys.add("proxyauthscheme");
    keys.add("proxyautodetect");
    keys.add("proxyexceptions");
    keys.add("proxypassword");
    keys.add("proxyport");
    keys.add("proxyserver");
    keys.add("proxyssltype");
    keys.add("proxyuser");
    keys.add("pseudocolumns");
    keys.add("readonly");
    keys.add("reportdoublesasdecimal");
    keys.add("requestmemorizedtransactions");
    keys.add("roleid");
    keys.add("rtk");
    keys.add("schema");
    keys.add("scope");
    keys.add("sslservercert");
    keys.add("supportenhancedsql");
    keys.add("tables");
    keys.add("timeout");
    keys.add("useasyncservices");
    keys.add("useconnectionpooling");
    keys.add("useinternalnamesforcustomizations");
    keys.add("user");
    keys.add("usertimezoneoffset");
    keys.add("usesimplenames");
    keys.add("useupserts");
    keys.add("verbosity");
    keys.add("version");
    keys.add("views");
    keys.add("webservicehost");
    // Merging the config keys here lets the same names pass validation; they are reused at the end
    // of the caller-property branch to copy any values supplied for them.
    ArrayList<String> configKeys = getConfigKeys();
    for (String key : configKeys) {
      keys.add(key);
    }
    // def stays null unless a product-qualified prefix is found; connStr stays empty when the URL
    // carries nothing after its prefix; useDriverConfig later selects the connector name.
    SettingDefinition def = null;
    String connStr = "";
    boolean useDriverConfig = false;
    // Must be tested first because the config prefix also starts with cdataUrlPrefix; for
    // "jdbc:cdata:netsuite:config:X=1" connStr becomes "X=1" and the driver-config connector is
    // used.
    if (url.toLowerCase().startsWith(configUrlPrefix)) {
      connStr = url.substring(configUrlPrefix.length());
      useDriverConfig = true;
    }
    else if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()) {
      connStr = url.substring(cdataUrlPrefix.length());
    }
    else if (!url.toLowerCase().startsWith(netsuiteUrlPrefix) || url.length() <= netsuiteUrlPrefix.length()) {
      String lowerUrl = url.toLowerCase();
      for (int i = 1; i < productPrefixes.length; i++) {
        // Both qualified forms are built per product name; connStr is cut from the original URL so
        // that the settings text keeps its case, while only the test uses the lowercased copy.
        String dtePrefix = productPrefixes[i] + ":" + netsuiteUrlPrefix;
        String scsPrefix = productPrefixes[i] + ":" + cdataUrlPrefix;
        if (lowerUrl.startsWith(dtePrefix)) {
          connStr = url.substring(dtePrefix.length());
          // A product-specific setting table replaces the built-in NetSuite defaults below. Only
          // the first matching product is used because of the break.
          def = MivoVel.SettingRegistry.forProduct(productPrefixes[i]);
          break;
        }
        if (lowerUrl.startsWith(scsPrefix)) {
          connStr = url.substring(scsPrefix.length());
          def = MivoVel.SettingRegistry.forProduct(productPrefixes[i]);
          break;
        }
      }
    }
    else {
      // Plain form with a non-empty remainder: "jdbc:netsuite:User=a" gives connStr "User=a".
      connStr = url.substring(netsuiteUrlPrefix.length());
    }
    // props keeps the normalized caller properties and is later handed to the connection;
    // connProps is the table the connection configuration is built from, and its keys are all
    // lowercase.
    Properties props = new Properties();
    Hashtable< String, Object > connProps = new Hashtable< String, Object >();
    // When the registry already finds an entry for connStr, this whole block is skipped: caller
    // properties are neither validated nor copied, defaults are not applied, and props stays
    // empty.
    if (ConnectorRegistry.getInstance().find(connStr) == null) {
      Iterator iter = info.keySet().iterator();
      while (iter.hasNext()) {
        String localString = (String)iter.next();
        // Normalizes caller keys, for example "Account Id" becomes "accountid" and "Account_Id"
        // becomes "accountid" after the underscore step, so differently written names collapse
        // onto one key and the last one iterated wins.
        String str = localString.replace(" ", "").toLowerCase();
        // Keys starting with _persist_ keep their underscores and skip validation, so they are
        // stored under names such as "_persist_x" that are not in the allowed set.
        if (!str.startsWith("_persist_")) {
          str = str.replace("_", "");
          validateProperty(keys, str.toLowerCase());
        }
        // The value is looked up with the original key, since only the stored key is normalized.
        props.put(str, info.get(localString));
        // With a product table every caller value is copied straight into connProps, including
        // keys that the table does not define.
        if (def != null) {
          putValue(connProps, str, props.get(str));
        }
      }
      if (def != null) {
        // Each row of the product table gives the property name in column 0 and the default in
        // column 3; the name is lowercased to find the caller's value, and the default is used
        // only when the caller gave none.
        while (def.next()) {
          putPropertyIfPresent(connProps, def.get(0), props, def.get(0).toLowerCase(), def.get(3));
        }
      }
      else {
        // Fallback defaults for the plain NetSuite URL forms. putPropertyIfPresent stores under
        // the lowercase name in the fourth argument, so these entries land under keys such as
        // "accountid". The same defaults appear in getPropertyInfo, so a changed default here
        // should be changed there too, or reported and applied values will differ.
        putPropertyIfPresent(connProps, "AccountId", props, "accountid", "");
        putPropertyIfPresent(connProps, "AggregateColumnMode", props, "aggregatecolumnmode", "Ignore");
        putPropertyIfPresent(connProps, "ApplicationId", props, "applicationid", "");
        putPropertyIfPresent(connProps, "AuthKey", props, "authkey", "");
        putPropertyIfPresent(connProps, "AuthScheme", props, "authscheme", "Auto");
        putPropertyIfPresent(connProps, "AuthToken", props, "authtoken", "");
        putPropertyIfPresent(connProps, "AutoCache", props, "autocache", "false");
        putPropertyIfPresent(connProps, "BatchSize", props, "batchsize", "0");
        putPropertyIfPresent(connProps, "BrowsableSchemas", props, "browsableschemas", "");
        putPropertyIfPresent(connProps, "CacheConnection", props, "cacheconnection", "");
        putPropertyIfPresent(connProps, "CacheDriver", props, "cachedriver", "");
        putPropertyIfPresent(connProps, "CacheLocation", props, "cachelocation", "%APPDATA%\\ExampleCo\\NetSuite Data Provider");
        putPropertyIfPresent(connProps, "CacheMetadata", props, "cachemetadata", "false");
        putPropertyIfPresent(connProps, "CacheTolerance", props, "cachetolerance", "600");
        putPropertyIfPresent(connProps, "CallbackURL", props, "callbackurl", "");
        putPropertyIfPresent(connProps, "ConnectionLifeTime", props, "connectionlifetime", "0");
        putPropertyIfPresent(connProps, "ConnectOnOpen", props, "connectonopen", "false");
        putPropertyIfPresent(connProps, "CustomFieldPermissions", props, "customfieldpermissions", "");
        putPropertyIfPresent(connProps, "FirewallPassword", props, "firewallpassword", "");
        putPropertyIfPresent(connProps, "FirewallPort", props, "firewallport", "0");
        putPropertyIfPresent(connProps, "FirewallServer", props, "firewallserver", "");
        putPropertyIfPresent(connProps, "FirewallType", props, "firewalltype", "NONE");
        putPropertyIfPresent(connProps, "FirewallUser", props, "firewalluser", "");
        putPropertyIfPresent(connProps, "IncludeChildTables", props, "includechildtables", "false");
        putPropertyIfPresent(connProps, "IncludeCustomFieldColumns", props, "includecustomfieldcolumns", "true");
        putPropertyIfPresent(connProps, "IncludeCustomListTables", props, "includecustomlisttables", "false");
        putPropertyIfPresent(connProps, "IncludeCustomRecordTables", props, "includecustomrecordtables", "true");
        putPropertyIfPresent(connProps, "IncludeReferenceColumns", props, "includereferencecolumns", "InternalId, Name");
        putPropertyIfPresent(connProps, "InitiateOAuth", props, "initiateoauth", "OFF");
        putPropertyIfPresent(connProps, "Location", props, "location", "%APPDATA%\\ExampleCo\\NetSuite Data Provider\\Schema");
        putPropertyIfPresent(connProps, "Logfile", props, "logfile", "");
        putPropertyIfPresent(connProps, "LogModules", props, "logmodules", "");
        putPropertyIfPresent(connProps, "MaximumConcurrentSessions", props, "maximumconcurrentsessions", "0");
        putPropertyIfPresent(connProps, "MaxLogFileCount", props, "maxlogfilecount", "-1");
        putPropertyIfPresent(connProps, "MaxLogFileSize", props, "maxlogfilesize", "100MB");
        putPropertyIfPresent(connProps, "MaxRows", props, "maxrows", "-1");
        putPropertyIfPresent(connProps, "NetsuiteMetadataFolder", props, "netsuitemetadatafolder", "");
        putPropertyIfPresent(connProps, "OAuthAccessToken", props, "oauthaccesstoken", "");
        putPropertyIfPresent(connProps, "OAuthAccessTokenSecret", props, "oauthaccesstokensecret", "");
        putPropertyIfPresent(connProps, "OAuthClientId", props, "oauthclientid", "");
        putPropertyIfPresent(connProps, "OAuthClientSecret", props, "oauthclientsecret", "");
        putPropertyIfPresent(connProps, "OAuthExpiresIn", props, "oauthexpiresin", "");
        putPropertyIfPresent(connProps, "OAuthRefreshToken", props, "oauthrefreshtoken", "");
        putPropertyIfPresent(connProps, "OAuthSettingsLocation", props, "oauthsettingslocation", "%APPDATA%\\ExampleCo\\NetSuite Data Provider\\OAuthSettings.txt");
        putPropertyIfPresent(connProps, "OAuthTokenTimestamp", props, "oauthtokentimestamp", "");
        putPropertyIfPresent(connProps, "OAuthVerifier", props, "oauthverifier", "");
        putPropertyIfPresent(connProps, "OAuthVersion", props, "oauthversion", "");
        putPropertyIfPresent(connProps, "Offline", props, "offline", "false");
        putPropertyIfPresent(connProps, "Other", props, "other", "");
        putPropertyIfPresent(connProps, "Pagesize", props, "pagesize", "");
        putPropertyIfPresent(connProps, "Password", props, "password", "");
        putPropertyIfPresent(connProps, "PoolIdleTimeout", props, "poolidletimeout", "60");
        putPropertyIfPresent(connProps, "PoolMaxSize", props, "poolmaxsize", "100");
        putPropertyIfPresent(connProps, "PoolMinSize", props, "poolminsize", "1");
        putPropertyIfPresent(connProps, "PoolWaitTime", props, "poolwaittime", "60");
        putPropertyIfPresent(connProps, "ProxyAuthScheme", props, "proxyauthscheme", "BASIC");
        putPropertyIfPresent(connProps, "ProxyAutoDetect", props, "proxyautodetect", "False");
        putPropertyIfPresent(connProps, "ProxyExceptions", props, "proxyexceptions", "");
        putPropertyIfPresent(connProps, "ProxyPassword", props, "proxypassword", "");
        putPropertyIfPresent(connProps, "ProxyPort", props, "proxyport", "80");
        putPropertyIfPresent(connProps, "ProxyServer", props, "proxyserver", "");
        putPropertyIfPresent(connProps, "ProxySSLType", props, "proxyssltype", "AUTO");
        putPropertyIfPresent(connProps, "ProxyUser", props, "proxyuser", "");
        putPropertyIfPresent(connProps, "PseudoColumns", props, "pseudocolumns", "");
        putPropertyIfPresent(connProps, "Readonly", props, "readonly", "false");
        putPropertyIfPresent(connProps, "ReportDoublesAsDecimal", props, "reportdoublesasdecimal", "true");
        putPropertyIfPresent(connProps, "RequestMemorizedTransactions", props, "requestmemorizedtransactions", "false");
        putPropertyIfPresent(connProps, "RoleId", props, "roleid", "");
        // rtk defaults to the empty string when the caller gives none, which is the case the
        // static-key fallback after parsing checks for.
        putPropertyIfPresent(connProps, "RTK", props, "rtk", "");
        putPropertyIfPresent(connProps, "Schema", props, "schema", "SuiteTalk");
        putPropertyIfPresent(connProps, "Scope", props, "scope", "");
        putPropertyIfPresent(connProps, "SSLServerCert", props, "sslservercert", "");
        putPropertyIfPresent(connProps, "SupportEnhancedSQL", props, "supportenhancedsql", "true");
        putPropertyIfPresent(connProps, "Tables", props, "tables", "");
        putPropertyIfPresent(connProps, "Timeout", props, "timeout", "300");
        putPropertyIfPresent(connProps, "UseAsyncServices", props, "useasyncservices", "false");
        putPropertyIfPresent(connProps, "UseConnectionPooling", props, "useconnectionpooling", "False");
        putPropertyIfPresent(connProps, "UseInternalNamesForCustomizations", props, "useinternalnamesforcustomizations", "false");
        putPropertyIfPresent(connProps, "User", props, "user", "");
        putPropertyIfPresent(connProps, "UserTimezoneOffset", props, "usertimezoneoffset", "");
        putPropertyIfPresent(connProps, "UseSimpleNames", props, "usesimplenames", "False");
        putPropertyIfPresent(connProps, "UseUpserts", props, "useupserts", "false");
        putPropertyIfPresent(connProps, "Verbosity", props, "verbosity", "1");
        // Same default as the Version entry reported by getPropertyInfo.
        putPropertyIfPresent(connProps, "Version", props, "version", "2020_2");
        putPropertyIfPresent(connProps, "Views", props, "views", "");
        putPropertyIfPresent(connProps, "WebServiceHost", props, "webservicehost", "");
      }
      // A null default means a config key absent from the caller's properties is left out of
      // connProps entirely, unlike the built-in names above, which always get an entry.
      for (String key : configKeys) {
        putPropertyIfPresent(connProps, key, props, key.toLowerCase(), null);
      }
    }
    try {
      // The settings text is resolved first and the result is what the registry later receives as
      // its source, so any failure here or in parsing ends in the wrapped exception below.
      String connFile = ConnectionHelper.resolve(connStr);
      Hashtable<String, String> conns = ConnectionSetup.parse(connFile);
      Enumeration<String> it = conns.keys();
      while (it.hasMoreElements()) {
        String key = it.nextElement();
        // Values from the URL are trimmed and their keys normalized as for caller properties;
        // because they are put after the caller values, a URL setting replaces a caller property
        // or default of the same name.
        String val = conns.get(key).trim();
        String lowerKey = key.replace(" ", "").toLowerCase();
        if (!lowerKey.startsWith("_persist_")) {
          lowerKey = lowerKey.replace("_", "");
          // Validation of URL keys runs inside the try block, so an error from it is rethrown
          // below as a connection exception carrying only its message.
          validateProperty(keys, lowerKey.toLowerCase());
        }
        connProps.put(lowerKey, val);
      }
      // The static key is used only when the merged table has no rtk or an empty one; a key given
      // by the caller or in the URL always wins.
      if (runtimeKey != null && (connProps.get("rtk") == null || connProps.get("rtk").toString().isEmpty())) {
        connProps.put("rtk", runtimeKey);
      }
      // The chosen name decides which connector the registry builds: the driver-config one only
      // for the config prefix, the other for every other accepted form.
      String cName = (useDriverConfig) ? "Driver Config" : "Tableau Connector";
      // The cast fails, and is wrapped below, if the registry returns anything but a
      // ConnectionConfig.
      ConnectionConfig config = (ConnectionConfig)ConnectorRegistry.getInstance().create(cName, connFile, connProps);
      NetSuiteConnection conn = new NetSuiteConnection(config);
      // The connection receives this driver and the normalized caller properties; for URLs that
      // the registry already knew, props is empty.
      conn.setDriver(this, props);
      conn.setUrl(url);
      return conn;
    }
    catch (Exception e) {
      // Every failure inside the block, including a failed cast or parse, becomes the exception
      // built from its message; the original exception and stack are not passed on.
      throw ConnectionHelper.createException(e.getMessage());
    }
  }

  @Override
  public int getMajorVersion() {
    // Both version numbers are reported as 0.
    return 0;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    // A null info is replaced so the getProperty lookups below never dereference null.
    if (info == null) {
        info = new Properties();
    }
    String connStr = "";
    // Unlike connect, no config prefix is split off here; a URL with that prefix is handled by
    // this cdata branch.
    if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()) {
      connStr = url.substring(cdataUrlPrefix.length());
    }
    else if (url.toLowerCase().startsWith(netsuiteUrlPrefix) && url.length() > netsuiteUrlPrefix.length()) {
      connStr = url.substring(netsuiteUrlPrefix.length());
    }
    else {
      String lowerUrl = url.toLowerCase();
      // Returns as soon as a qualified prefix matches, so none of the built-in entries below are
      // listed for product URLs.
      for (int i = 1; i < productPrefixes.length; i++) {
        String netsuiteUrlSubStr = productPrefixes[i] + ":" + netsuiteUrlPrefix;
        String cdataUrlSubStr = productPrefixes[i] + ":" + cdataUrlPrefix;
        if (lowerUrl.startsWith(netsuiteUrlSubStr) || lowerUrl.startsWith(cdataUrlSubStr)) {
          return toPropertyInfos(MivoVel.SettingRegistry.forProduct(productPrefixes[i]));
        }
      }
    }
    // Stays empty when the URL carries no settings, in which case every entry below takes its
    // value from info or the default.
    Hashtable<String, String> args = new Hashtable<String, String>();
    // This check ignores case, like the prefix tests above, so a URL with a mixed-case prefix is
    // parsed as well.
    if (url != null && (url.toLowerCase().startsWith(netsuiteUrlPrefix) || url.toLowerCase().startsWith(cdataUrlPrefix))) {
      try {
        String connFile = ConnectionHelper.resolve(connStr);
        args = ConnectionSetup.parse(connFile);
      } catch (Exception e) {
        throw ConnectionHelper.createException(e.getMessage());
      }
    }
    // Keys lose spaces and are lowercased. The lookups below use the lowercase property name, so
    // a URL entry is merged whatever its case, for example both "accountid=1" and "AccountId=1".
    Hashtable<String, ConfigProperty> map = new Hashtable<String, ConfigProperty>();
    Enumeration<String> it = args.keys();
    while (it.hasMoreElements()) {
      String key = it.nextElement();
      String val = args.get(key).trim();
      map.put(key.replace(" ", "").toLowerCase(), new ConfigProperty(key, val, false, null, null));
    }
    // The order of additions below is the order of the returned array.
    ArrayList<ConfigProperty> props = new ArrayList<ConfigProperty>();
// These locals are reused by every block below; each block reassigns all of them before building
// its entry, so a block that forgets one inherits the previous setting's value.
String pName ="";
String pValue ="";
String pDesc ="";
String pLabel ="";
String[] pOptions = null;
boolean pRequired = false;
String pDisplayAttrName ="";
ConfigProperty cprop;
String key = "";
// Every block follows the same pattern: set the display name, value from info with a default,
// description, choices and required flag, then either update the parsed URL entry or build a new
// one, and append it.
pName = "AccountId";
// info is read with the lowercase key only, so a caller entry stored as "AccountId" is not found
// and the default is reported instead.
pValue = info.getProperty("accountid", "").toString();
pDesc = "The company account your username is associated with on NetSuite.";
// Splitting the empty string yields one empty element, so the length-1 test below turns it into
// null choices; a list such as "Auto,Basic" has two or more elements and is kept.
pOptions = "".split(",");
// Reported as required regardless of the chosen authentication scheme.
pRequired = true;
key = pName.toLowerCase();
// A URL entry keeps its parsed value and original key data but gets the canonical name,
// description, required flag and choices, so a URL written "accountid=1" is reported as AccountId
// with value 1.
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
// The entry is added whether it came from the URL or from info, so each setting appears exactly
// once.
props.add(cprop);
pName = "User";
pValue = info.getProperty("user", "").toString();
pDesc = "The user of the NetSuite account used to authenticate.";
pOptions = "".split(",");
// User is required like AccountId; its reported name later gets a trailing space in the conversion
// loop.
pRequired = true;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Password";
pValue = info.getProperty("password", "").toString();
pDesc = "The password of the NetSuite user used to authenticate.";
pOptions = "".split(",");
// Password is required, and like User its reported name gets a trailing space at the end.
pRequired = true;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "RoleId";
pValue = info.getProperty("roleid", "").toString();
// Not required; the description states that an empty value means the default role.
pDesc = "The RoleId is the InternalId of the role that will be used to log in to NetSuite. Leave empty to use the user's default role.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "NetsuiteMetadataFolder";
pValue = info.getProperty("netsuitemetadatafolder", "").toString();
pDesc = "A path to a directory to download metadata files from NetSuite. Set this for best performance.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Version";
// The default matches the one connect applies when neither caller nor URL sets Version.
pValue = info.getProperty("version", "2020_2").toString();
pDesc = "The version of the NetSuite API in usage. Defaults to 2020_2.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "IncludeChildTables";
pValue = info.getProperty("includechildtables", "false").toString();
pDesc = "A boolean indicating if child tables should be displayed.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "AuthScheme";
pValue = info.getProperty("authscheme", "Auto").toString();
pDesc = "The type of authentication to use when connecting to NetSuite.";
// Four choices are reported; the default Auto is the first of them and matches connect's fallback.
pOptions = "Auto,Basic,OAuth,Token".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "AutoCache";
pValue = info.getProperty("autocache", "false").toString();
// The description names CacheConnection and CacheLocation, both of which are listed as their own
// entries below.
pDesc = "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "CacheConnection";
pValue = info.getProperty("cacheconnection", "").toString();
pDesc = "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "CacheDriver";
pValue = info.getProperty("cachedriver", "").toString();
pDesc = "The database driver to be used to cache data.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "CacheLocation";
pValue = info.getProperty("cachelocation", "%APPDATA%\\ExampleCo\\NetSuite Data Provider").toString();
pDesc = "Specifies the path to the cache when caching to a file.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "CacheMetadata";
pValue = info.getProperty("cachemetadata", "false").toString();
pDesc = "This property determines whether or not to cache the table metadata to a file store.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "CacheTolerance";
pValue = info.getProperty("cachetolerance", "600").toString();
pDesc = "The tolerance for stale data in the cache specified in seconds when using AutoCache .";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Offline";
pValue = info.getProperty("offline", "false").toString();
pDesc = "Use offline mode to get the data from the cache instead of the live source.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "FirewallType";
pValue = info.getProperty("firewalltype", "NONE").toString();
pDesc = "The protocol used by a proxy-based firewall.";
// The default NONE is one of the four choices and matches connect's FirewallType fallback.
pOptions = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "FirewallServer";
pValue = info.getProperty("firewallserver", "").toString();
pDesc = "The name or IP address of a proxy-based firewall.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "FirewallUser";
pValue = info.getProperty("firewalluser", "").toString();
pDesc = "The user name to use to authenticate with a proxy-based firewall.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "FirewallPassword";
pValue = info.getProperty("firewallpassword", "").toString();
pDesc = "A password used to authenticate to a proxy-based firewall.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "FirewallPort";
// A default port of 0 is reported, the same value connect applies.
pValue = info.getProperty("firewallport", "0").toString();
pDesc = "The TCP port for a proxy-based firewall.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Logfile";
pValue = info.getProperty("logfile", "").toString();
pDesc = "A filepath which designates the name and location of the log file.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "LogModules";
pValue = info.getProperty("logmodules", "").toString();
pDesc = "Core modules to be included in the log file.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "MaxLogFileCount";
// The default of -1 is the same as connect's MaxLogFileCount fallback.
pValue = info.getProperty("maxlogfilecount", "-1").toString();
pDesc = "A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "MaxLogFileSize";
// The default is a size string with a unit, so tools must treat this value as text rather than a
// number.
pValue = info.getProperty("maxlogfilesize", "100MB").toString();
pDesc = "A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Verbosity";
pValue = info.getProperty("verbosity", "1").toString();
pDesc = "The verbosity level that determines the amount of detail included in the log file.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "BatchSize";
pValue = info.getProperty("batchsize", "0").toString();
pDesc = "The maximum size of each batch operation to submit.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ConnectionLifeTime";
pValue = info.getProperty("connectionlifetime", "0").toString();
pDesc = "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ConnectOnOpen";
pValue = info.getProperty("connectonopen", "false").toString();
pDesc = "This property species whether to connect to the NetSuite when the connection is opened.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "MaxRows";
// Reported default -1, matching connect's MaxRows fallback.
pValue = info.getProperty("maxrows", "-1").toString();
pDesc = "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Other";
pValue = info.getProperty("other", "").toString();
pDesc = "These hidden properties are used only in specific use cases.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "PoolIdleTimeout";
pValue = info.getProperty("poolidletimeout", "60").toString();
pDesc = "The allowed idle time for a connection before it is closed.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "PoolMaxSize";
pValue = info.getProperty("poolmaxsize", "100").toString();
pDesc = "The maximum connections in the pool.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "PoolMinSize";
pValue = info.getProperty("poolminsize", "1").toString();
pDesc = "The minimum number of connections in the pool.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "PoolWaitTime";
pValue = info.getProperty("poolwaittime", "60").toString();
pDesc = "The max seconds to wait for an available connection.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "PseudoColumns";
pValue = info.getProperty("pseudocolumns", "").toString();
pDesc = "This property indicates whether or not to include pseudo columns as columns to the table.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Readonly";
pValue = info.getProperty("readonly", "false").toString();
pDesc = "You can use this property to enforce read-only access to NetSuite from the provider.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "RTK";
// Only info and the URL feed this value; the static key from setRTK is not shown here even when
// set, though connect would use it.
pValue = info.getProperty("rtk", "").toString();
pDesc = "The runtime key used for licensing.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "SupportEnhancedSQL";
pValue = info.getProperty("supportenhancedsql", "true").toString();
pDesc = "This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "UseConnectionPooling";
// The default "False" is capitalized differently from the lowercase boolean defaults nearby;
// values are passed through as text, not parsed.
pValue = info.getProperty("useconnectionpooling", "False").toString();
pDesc = "This property enables connection pooling.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "AggregateColumnMode";
pValue = info.getProperty("aggregatecolumnmode", "Ignore").toString();
pDesc = "Indicating how aggregate columns should be treated.";
// Three choices, with Ignore as the default both here and in connect.
pOptions = "Ignore,List,ListAndRetrieve".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ApplicationId";
pValue = info.getProperty("applicationid", "").toString();
pDesc = "As of version 2020.1, requests to NetSuite require an application ID.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "CustomFieldPermissions";
pValue = info.getProperty("customfieldpermissions", "").toString();
pDesc = "A comma separated list of custom field permissions. Gives more control than IncludeCustomFieldColumns .";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "IncludeCustomFieldColumns";
pValue = info.getProperty("includecustomfieldcolumns", "true").toString();
pDesc = "A boolean indicating if you would like to include custom field columns.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "IncludeCustomListTables";
pValue = info.getProperty("includecustomlisttables", "false").toString();
pDesc = "A boolean indicating if you would like to use tables based on custom lists.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "IncludeCustomRecordTables";
pValue = info.getProperty("includecustomrecordtables", "true").toString();
pDesc = "A boolean indicating if you would like to use tables based on custom record types.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "IncludeReferenceColumns";
// The default is a comma-separated list with a space, and is passed through unchanged as the
// value.
pValue = info.getProperty("includereferencecolumns", "InternalId, Name").toString();
pDesc = "A comma separated list representing the columns to include when retrieving data from a field representing a record reference.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "MaximumConcurrentSessions";
pValue = info.getProperty("maximumconcurrentsessions", "0").toString();
pDesc = "The maximum number of concurrent sessions available for use in the connection.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Pagesize";
pValue = info.getProperty("pagesize", "").toString();
pDesc = "The number of results to return per page from NetSuite.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ReportDoublesAsDecimal";
pValue = info.getProperty("reportdoublesasdecimal", "true").toString();
pDesc = "Indicates if doubles should be reported as decimal.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "RequestMemorizedTransactions";
pValue = info.getProperty("requestmemorizedtransactions", "false").toString();
pDesc = "A boolean indicating if you would like to request memorized transactions when retrieving transactions from NetSuite.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Timeout";
pValue = info.getProperty("timeout", "300").toString();
pDesc = "The value in seconds until the timeout error is thrown, canceling the operation.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "UseAsyncServices";
pValue = info.getProperty("useasyncservices", "false").toString();
pDesc = "A boolean indicating if you would like to use asynchronous services when inserting, updating, and deleting.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "UseInternalNamesForCustomizations";
pValue = info.getProperty("useinternalnamesforcustomizations", "false").toString();
pDesc = "A boolean indicating if you would like to use internal names for customizations.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "UserTimezoneOffset";
pValue = info.getProperty("usertimezoneoffset", "").toString();
pDesc = "Your user timezone offset as defined in your NetSuite preferences under Home --> Preferences --> Time Zone. Ex: EST.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "UseSimpleNames";
pValue = info.getProperty("usesimplenames", "False").toString();
pDesc = "Boolean determining if simple names should be used for tables and columns.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "UseUpserts";
pValue = info.getProperty("useupserts", "false").toString();
pDesc = "A boolean indicating if you would like to perform an upsert when an insert operation is used.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "WebServiceHost";
pValue = info.getProperty("webservicehost", "").toString();
pDesc = "An optional override for the web service host such as webservices.na1.netsuite.com.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "AuthKey";
pValue = info.getProperty("authkey", "").toString();
pDesc = "The authentication secret used to request and obtain the OAuth Access Token.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "AuthToken";
pValue = info.getProperty("authtoken", "").toString();
pDesc = "The authentication token used to request and obtain the OAuth Access Token.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "CallbackURL";
pValue = info.getProperty("callbackurl", "").toString();
pDesc = "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "InitiateOAuth";
pValue = info.getProperty("initiateoauth", "OFF").toString();
pDesc = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.";
// Three choices; the default OFF matches connect's fallback.
pOptions = "OFF,GETANDREFRESH,REFRESH".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthAccessToken";
pValue = info.getProperty("oauthaccesstoken", "").toString();
pDesc = "The access token for connecting using OAuth.";
pOptions = "".split(",");
// This and the next three OAuth entries are marked required even though AuthScheme offers
// non-OAuth choices; the flag is reported as-is for every scheme.
pRequired = true;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthAccessTokenSecret";
pValue = info.getProperty("oauthaccesstokensecret", "").toString();
pDesc = "The OAuth access token secret for connecting using OAuth.";
pOptions = "".split(",");
pRequired = true;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthClientId";
pValue = info.getProperty("oauthclientid", "").toString();
pDesc = "The client ID assigned when you register your application with an OAuth authorization server.";
pOptions = "".split(",");
pRequired = true;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthClientSecret";
pValue = info.getProperty("oauthclientsecret", "").toString();
pDesc = "The client secret assigned when you register your application with an OAuth authorization server.";
pOptions = "".split(",");
pRequired = true;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthExpiresIn";
pValue = info.getProperty("oauthexpiresin", "").toString();
pDesc = "The lifetime in seconds of the OAuth AccessToken.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthRefreshToken";
pValue = info.getProperty("oauthrefreshtoken", "").toString();
pDesc = "The OAuth refresh token for the corresponding OAuth access token.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthSettingsLocation";
// The default path string is the same one connect applies and is reported literally, including the
// %APPDATA% text.
pValue = info.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleCo\\NetSuite Data Provider\\OAuthSettings.txt").toString();
pDesc = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthTokenTimestamp";
pValue = info.getProperty("oauthtokentimestamp", "").toString();
pDesc = "The Unix epoch timestamp in milliseconds when the current Access Token was created.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthVerifier";
pValue = info.getProperty("oauthverifier", "").toString();
pDesc = "The verifier code returned from the OAuth authorization URL.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "OAuthVersion";
pValue = info.getProperty("oauthversion", "").toString();
pDesc = "The version of OAuth being used.";
// Two choices are reported while the default value is empty.
pOptions = "1.0,2.0".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Scope";
pValue = info.getProperty("scope", "").toString();
pDesc = "Specify scope to obtain the initial access and refresh token with OAuth 2.0.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ProxyAutoDetect";
pValue = info.getProperty("proxyautodetect", "False").toString();
pDesc = "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ProxyServer";
pValue = info.getProperty("proxyserver", "").toString();
pDesc = "The hostname or IP address of a proxy to route HTTP traffic through.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ProxyAuthScheme";
pValue = info.getProperty("proxyauthscheme", "BASIC").toString();
pDesc = "The authentication type to use to authenticate to the ProxyServer proxy.";
// Six choices; the default BASIC is the first and matches connect's ProxyAuthScheme fallback.
pOptions = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ProxyUser";
pValue = info.getProperty("proxyuser", "").toString();
pDesc = "A user name to be used to authenticate to the ProxyServer proxy.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ProxyPassword";
pValue = info.getProperty("proxypassword", "").toString();
pDesc = "A password to be used to authenticate to the ProxyServer proxy.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ProxyPort";
pValue = info.getProperty("proxyport", "80").toString();
pDesc = "The TCP port the ProxyServer proxy is running on.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ProxySSLType";
pValue = info.getProperty("proxyssltype", "AUTO").toString();
pDesc = "The SSL type to use when connecting to the ProxyServer proxy.";
// Four choices with AUTO first, matching connect's default.
pOptions = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "ProxyExceptions";
pValue = info.getProperty("proxyexceptions", "").toString();
pDesc = "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Schema";
pValue = info.getProperty("schema", "SuiteTalk").toString();
pDesc = "The type of schema to use.";
// Required, with two choices and the default SuiteTalk, the same default connect applies.
pOptions = "SuiteTalk,SuiteQL".split(",");
pRequired = true;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "BrowsableSchemas";
pValue = info.getProperty("browsableschemas", "").toString();
pDesc = "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Location";
pValue = info.getProperty("location", "%APPDATA%\\ExampleCo\\NetSuite Data Provider\\Schema").toString();
pDesc = "A path to the directory that contains the schema files defining tables, views, and stored procedures.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Tables";
pValue = info.getProperty("tables", "").toString();
pDesc = "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "Views";
pValue = info.getProperty("views", "").toString();
pDesc = "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
props.add(cprop);
pName = "SSLServerCert";
pValue = info.getProperty("sslservercert", "").toString();
pDesc = "The certificate to be accepted from the server when connecting using TLS/SSL.";
pOptions = "".split(",");
pRequired = false;
key = pName.toLowerCase();
if (map.containsKey(key)) {
  cprop = map.get(key);
  cprop.description = pDesc;
  cprop.name = pName;
  cprop.required = pRequired;
  cprop.choices = pOptions.length == 1 ? null : pOptions;
}
else cprop = new ConfigProperty(pName, pValue, pRequired, pDesc, pOptions.length == 1 ? null : pOptions);
// Last of the built-in entries; URL settings with names outside this list are not reported.
props.add(cprop);
    // Converts every collected entry to a DriverPropertyInfo in list order.
    List<DriverPropertyInfo> usernameAndPasword = new ArrayList<DriverPropertyInfo>();
    for (int x = 0; x < props.size(); x++) {
      ConfigProperty prop = props.get(x);
      String dname = prop.name;
      // The names User and Password, in any case, get one trailing space appended, so tools see
      // "User " and "Password " rather than the plain names; all other names pass through
      // unchanged.
      if (dname.equalsIgnoreCase("user"))
        dname = dname + " ";
      else if (dname.equalsIgnoreCase("password") )
        dname = dname +" ";
      usernameAndPasword.add(createPropertyInfo(dname, prop.value, prop.required, prop.description, prop.choices));
    }
    return usernameAndPasword.toArray(new DriverPropertyInfo[0]);
  }
  
  /**
   * Converts each row of a product setting table: column 0 is the name, 3 the value, 5 the
   * description, 6 a required flag compared to "true" ignoring case, and 4 a choice list. The
   * cursor is advanced by next, so the table is consumed by this call.
   */
  private DriverPropertyInfo[] toPropertyInfos(SettingDefinition def) {
    List<DriverPropertyInfo> results = new ArrayList<DriverPropertyInfo>();
    while (def.next()) {
        // Choices are produced only when the option text contains a comma; "A,B" becomes two
        // choices, while "A" or the empty string yields null.
        String opt = def.get(4);
      results.add(createPropertyInfo(def.get(0), def.get(3), def.get(6).equalsIgnoreCase("true"), def.get(5),
        (opt.indexOf(",") > -1) ? opt.split(",") : null));
    }
    return results.toArray(new DriverPropertyInfo[results.size()]);
  }
  
  private static void copyProperty(ConnectionProperties props, String newName, Properties info, String existingName, String defaultValue) {
      Object val = info.get(existingName);
      if (val instanceof InputStream) {
        props.set(newName, val);
      } else {
        props.set(newName, (info.containsKey(existingName)) ? info.get(existingName).toString() : defaultValue);
      }
  }
  
  /**
   * Stores under existingName, the lowercase key, not under newName. A stream value is kept as the
   * object itself; any other present value is stored as its string; an absent value takes the
   * default, and with a null default nothing is stored, so the key stays absent.
   */
  private static void putPropertyIfPresent(Hashtable< String, Object > props, String newName, Properties info, String existingName, String defaultValue) {
      Object val = info.get(existingName);
      if (val instanceof InputStream) {
        props.put(existingName, val);
      } else if (info.containsKey(existingName)) {
        props.put(existingName, val.toString());
      } else if (defaultValue != null) {
        props.put(existingName, defaultValue);
      }
  }
  
  /**
   * Like putPropertyIfPresent but unconditional: streams are kept as objects and other values are
   * stored as strings. A null value would fail on toString, so callers pass only values read back
   * from keys just put.
   */
  private static void putValue(Hashtable< String, Object > props, String name, Object value) {
      if (value instanceof InputStream) {
        props.put(name, value);
      } else {
        props.put(name, value.toString());
      }
  }
  
  /**
   * Builds the property info with a null value first and then sets every field, so a null value
   * argument stays null rather than becoming a string.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) { 
    DriverPropertyInfo retVal = new DriverPropertyInfo(name, null);
    retVal.value = (value != null) ? value.toString() : null;
    retVal.required = required;
    retVal.description = description;
    retVal.choices = choices;
    return retVal;
  }
  
  /**
   * Mutable holder for one reported setting. getPropertyInfo creates one per parsed URL entry and
   * then overwrites its name, description, required flag and choices when the entry matches a
   * built-in setting, keeping the parsed value.
   */
  private class ConfigProperty {
  
    public String name;
    
    public String value;
    
    public boolean required;
    
    public String description;
    
    public String[] choices;
    
    public ConfigProperty(String name, String value, boolean required, String description, String[] choices) { 
      this.name = name;
      this.value = value;
      this.required = required;
      this.description = description;
      this.choices = choices;
    }
  
  }
  
  @Override
  public boolean jdbcCompliant() {
    // The driver reports itself as not fully JDBC compliant.
    return false;
  }
  
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
  
  /**
   * Builds a table of provider metadata read from ProviderMetadata under fixed names. The scheme
   * argument is compared ignoring case: "sync" adds the preferred cache options and sync fields,
   * and License is added for every scheme except cloudhub, enterprisehub and sync. A null scheme
   * matches none of them, so it gets License and no sync fields.
   */
  public static Hashtable getInformation(String schemes) { 
    Hashtable<String, Object> info = new Hashtable<String, Object>();
    info.put("Product", ProviderMetadata.get("Product"));
    info.put("Version", ProviderMetadata.get("Version"));
    info.put("Datasource", ProviderMetadata.get("Datasource"));
    info.put("NodeId", ProviderMetadata.get("NodeId"));
    info.put("HelpURL", ProviderMetadata.get("HelpURL"));
    info.put("SKU", ProviderMetadata.get("SKU"));
    info.put("Location", ProviderMetadata.get("Location"));
    info.put("Environment", ProviderMetadata.get("Environment"));
    info.put("EnterpriseHubVersion", ProviderMetadata.get("EnterpriseHubVersion"));
    info.put("AppCfg", ProviderMetadata.get("AppCfg"));
    info.put("MarketingCategory", ProviderMetadata.get("MarketingCategory"));
    if ("sync".equalsIgnoreCase(schemes)) {
      // The cache-options entry is keyed by the option's string form and its value comes from the
      // shared resolver, not from ProviderMetadata.
      info.put(ConfigOption.PreferredCacheOptions.toString(), ValueResolver.shared.resolve(ConfigOption.PreferredCacheOptions));
      info.put("DataSyncVersion", ProviderMetadata.get("DataSyncVersion"));
      info.put("DataSyncCategory", ProviderMetadata.get("DataSyncCategory"));
    }
    // With "Sync" as the scheme this test is false, so a sync request never includes License,
    // while an unrelated scheme such as "desktop" does.
    if (!"cloudhub".equalsIgnoreCase(schemes) && !"enterprisehub".equalsIgnoreCase(schemes) && !"sync".equalsIgnoreCase(schemes)) {
        info.put("License", ProviderMetadata.get("License"));
    }
    return info;
  }
  
  /**
   * Returns one fifteen-element string array per row of the scheme's setting table, columns 0
   * through 14 in order. With global false, rows that are not public are skipped; with global
   * true, every row is returned.
   */
  public static List<String[]> getPropertyInfo(String scheme, boolean global) { 
     List<String[]> props = new ArrayList<String[]>();
     SettingDefinition def = MivoVel.SettingRegistry.forProduct(scheme);
     while (def.next()) {
         // continue skips only the copy; next has already advanced the cursor, so the following
         // row is still read.
         if (!global && !def.isPublic()) {
           continue;
         }
         // Copies the row by column index into a new array, so later changes to the returned
         // arrays do not reach the setting table.
         props.add(new String[] { def.get(0), def.get(1), def.get(2), def.get(3), def.get(4), def.get(5), def.get(6), def.get(7), def.get(8), def.get(9), def.get(10), def.get(11), def.get(12), def.get(13), def.get(14) });
     }
     return props;
  }

}
