/*
 * Holds the static metadata that a driver front end reads about its connection settings and
 * product: a table of 86 connection properties, lists of property keys that need masking or token
 * handling, the supported query operations and operators, and a keyed lookup of product facts.
 * getConnectionProperties rebuilds the whole property table as one flat string array on each call.
 * getOperationNames and getOperators fill a static field on their first call and return that field
 * afterwards. The key arrays returned by the getters are the shared static arrays, so every caller
 * sees the same objects. getProductInfo and its alias get answer by matching the key against fixed
 * names without regard to case, and return null for any name they do not match.
 */
package MivoVel;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the class holds no per-instance state. Its public string fields are
 * not final, so any code can reassign them, and later reads such as getProductInfo for Datasource
 * return the new value.
 */
public class ProviderMetadata {
	/**
	 * Build number as text. The string that getProductInfo returns for the key Version contains
	 * the same digits, but it is a separate literal, so changing this field alone leaves that
	 * answer unchanged.
	 */
	public static String buildId = "7832";
	public static String tableauConnectorName = "cdata.tableau.netsuite";
	public static String productCode = "DNTFV";
	/**
	 * Returned unchanged by getProductInfo for the key Datasource. Because the field is public and
	 * not final, an assignment elsewhere changes that answer for all later calls.
	 */
	public static String datasourceName = "NetSuite";
	public static String blankValue = "";
	public static String vendorName = "Example Vendor Co.";
	public static String vendorUrl = "www.vendor.example";
	public static String copyrightNotice = "All rights reserved.";
	public static String jarName = "cdata.jdbc.netsuite.jar";
	/**
	 * Null until the first getOperationNames call, which stores the comma list here; later calls
	 * return the stored string without rebuilding it.
	 */
	private static String operationNames;
	/**
	 * A separate literal that is not read from the property table. Password, FirewallPassword and
	 * ProxyPassword also carry PASSWORD in slot 9 of their table rows, while OdaPassword and PWD
	 * have no row there.
	 */
	private static String[] passwordProperties = new String[]{"FirewallPassword", "OdaPassword", "Password", "ProxyPassword", "PWD"};
	/**
	 * A separate literal list of secret keys. Seven of them (AuthKey, AuthToken, OAuthAccessToken,
	 * OAuthAccessTokenSecret, OAuthClientSecret, OAuthRefreshToken, OAuthVerifier) are exactly the
	 * rows marked SENSITIVE in slot 9 of the table; OAuthEncryptKey, OEMKey and PLI have no row
	 * there.
	 */
	private static String[] secretProperties = new String[]{"AuthKey", "AuthToken", "OAuthAccessToken", "OAuthAccessTokenSecret", "OAuthClientSecret", "OAuthEncryptKey", "OAuthRefreshToken", "OAuthVerifier", "OEMKey", "PLI"};
	/**
	 * These five keys are exactly the rows whose slot 8 is true in the table: the two access token
	 * values, the refresh token, the expiry and the timestamp. Nothing links the two places, so a
	 * key added to one is not reflected in the other.
	 */
	private static String[] oauthProperties = new String[]{"OAuthAccessToken", "OAuthAccessTokenSecret", "OAuthExpiresIn", "OAuthRefreshToken", "OAuthTokenTimestamp"};
	/**
	 * Zero-length array shared by every getNoProperties call; because it has no elements, nothing
	 * can be altered through that reference.
	 */
	private static String[] noProperties = new String[0];
	/**
	 * Null until getOperators first builds the operator list; from then on it holds that array,
	 * which is returned as is.
	 */
	private static String[] operatorCache = null;

	// Each property is described by a run of 14 consecutive entries in the flat list.
	public static ConnectionPropertyTable getConnectionProperties() {
		// The table is rebuilt from scratch on every call, with no caching, so each caller gets a
		// new list and array. Slot layout per row, taken from the values below: 0 display name, 1
		// description, 2 type name, 3 comma list of allowed values, 4 default as text, 5 category,
		// 6 and 8 true/false flags, 7 empty in every row, 9 PASSWORD, SENSITIVE or empty, 10
		// property key, 11 position within the category or empty, 12 a small number or empty, 13 a
		// Key=Values condition or empty.
		List<String> properties = new ArrayList<String>();
		// Row 0 starts at index 0 and row k starts at 14*k, so the key AccountId here sits at
		// index 10. Slot 6 is true in this row; across all 86 rows it is true only for AccountId,
		// User, Password, OAuthAccessToken, OAuthAccessTokenSecret, OAuthClientId,
		// OAuthClientSecret and Schema.
		properties.add("Account Id");
		properties.add("The company account your username is associated with on NetSuite.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("AccountId");
		properties.add("1");
		properties.add("1");
		properties.add("");
		// This is row 1, so its slots span indices 14 to 27 and the key User lands at index 24.
		// The last slot, AuthScheme=BASIC, ties this row to the key AuthScheme with the value
		// BASIC; the same Key=Values form recurs throughout the table.
		properties.add("User");
		properties.add("The user of the NetSuite account used to authenticate.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("User");
		properties.add("2");
		properties.add("1");
		properties.add("AuthScheme=BASIC");
		// PASSWORD in slot 9 marks this row, and the same key also appears in passwordProperties,
		// which its getter hands out separately from the table.
		properties.add("Password");
		properties.add("The password of the NetSuite user used to authenticate.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("PASSWORD");
		properties.add("Password");
		properties.add("3");
		properties.add("1");
		properties.add("AuthScheme=BASIC");
		// RoleId has position 4 and the next row has position 6. No Authentication row uses 5, so
		// code ordering by slot 11 sees a gap there, not a duplicate.
		properties.add("Role Id");
		properties.add("The RoleId is the InternalId of the role that will be used to log in to NetSuite. Leave empty to use the user's default role.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("RoleId");
		properties.add("4");
		properties.add("1");
		properties.add("");
		properties.add("Netsuite Metadata Folder");
		properties.add("A path to a directory to download metadata files from NetSuite. Set this for best performance.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("NetsuiteMetadataFolder");
		properties.add("6");
		properties.add("1");
		properties.add("");
		// The default in slot 4 is stored as text and is the value that the description names.
		// Slot 3 is empty, so the row gives no fixed list of allowed values.
		properties.add("Version");
		properties.add("The version of the NetSuite API in usage. Defaults to 2020_2.");
		properties.add("String");
		properties.add("");
		properties.add("2020_2");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Version");
		properties.add("7");
		properties.add("1");
		properties.add("");
		// Boolean rows keep their default as the text false or true; the type name Boolean in slot
		// 2 is the only sign that the text is meant as a boolean.
		properties.add("Include Child Tables");
		properties.add("A boolean indicating if child tables should be displayed.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("IncludeChildTables");
		properties.add("8");
		properties.add("1");
		properties.add("");
		// Slot 3 lists Auto,Basic,OAuth,Token, and slot 4 picks Auto from that list. Slots 11 and
		// 12 are empty here, unlike the seven numbered Authentication rows above it.
		properties.add("Auth Scheme");
		properties.add("The type of authentication to use when connecting to NetSuite.");
		properties.add("String");
		properties.add("Auto,Basic,OAuth,Token");
		properties.add("Auto");
		properties.add("Authentication");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("AuthScheme");
		properties.add("");
		properties.add("");
		properties.add("");
		// The seven Caching rows, from here to Offline, all leave slots 11, 12 and 13 empty.
		properties.add("Auto Cache");
		properties.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("AutoCache");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Connection");
		properties.add("The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheConnection");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Driver");
		properties.add("The database driver to be used to cache data.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheDriver");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Location");
		properties.add("Specifies the path to the cache when caching to a file.");
		properties.add("String");
		properties.add("");
		properties.add("%APPDATA%\\CData\\NetSuite Data Provider");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheLocation");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Cache Metadata");
		properties.add("This property determines whether or not to cache the table metadata to a file store.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheMetadata");
		properties.add("");
		properties.add("");
		properties.add("");
		// Integer defaults are text too. The 600 here reaches the reader of the table as a string
		// and has to be converted before it can be used as a number of seconds.
		properties.add("Cache Tolerance");
		properties.add("The tolerance for stale data in the cache specified in seconds when using AutoCache .");
		properties.add("Integer");
		properties.add("");
		properties.add("600");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CacheTolerance");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Offline");
		properties.add("Use offline mode to get the data from the cache instead of the live source.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Caching");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Offline");
		properties.add("");
		properties.add("");
		properties.add("");
		// The Firewall rows are numbered 1 to 5 in slot 11. FirewallType offers
		// NONE,TUNNEL,SOCKS4,SOCKS5, with NONE as the default.
		properties.add("Firewall Type");
		properties.add("The protocol used by a proxy-based firewall.");
		properties.add("String");
		properties.add("NONE,TUNNEL,SOCKS4,SOCKS5");
		properties.add("NONE");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("FirewallType");
		properties.add("1");
		properties.add("");
		properties.add("");
		// The condition FirewallType=TUNNEL,SOCKS4,SOCKS5 lists three values after the equals
		// sign, so one condition can name several values of the same key, separated by commas.
		// NONE, the default, is not among them.
		properties.add("Firewall Server");
		properties.add("The name or IP address of a proxy-based firewall.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("FirewallServer");
		properties.add("2");
		properties.add("");
		properties.add("FirewallType=TUNNEL,SOCKS4,SOCKS5");
		// NotEmpty stands in place of a value list, tying this row to FirewallServer having any
		// value rather than a specific one. FirewallPassword and FirewallPort carry the same
		// condition.
		properties.add("Firewall User");
		properties.add("The user name to use to authenticate with a proxy-based firewall.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("FirewallUser");
		properties.add("3");
		properties.add("");
		properties.add("FirewallServer=NotEmpty");
		properties.add("Firewall Password");
		properties.add("A password used to authenticate to a proxy-based firewall.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("PASSWORD");
		properties.add("FirewallPassword");
		properties.add("4");
		properties.add("");
		properties.add("FirewallServer=NotEmpty");
		// The port default 0 is kept as text, like every other default in the table, even though
		// slot 2 says Integer.
		properties.add("Firewall Port");
		properties.add("The TCP port for a proxy-based firewall.");
		properties.add("Integer");
		properties.add("");
		properties.add("0");
		properties.add("Firewall");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("FirewallPort");
		properties.add("5");
		properties.add("");
		properties.add("FirewallServer=NotEmpty");
		// The five Logging rows carry no position numbers. Only MaxLogFileCount and MaxLogFileSize
		// have a condition, and both use Logfile=NotEmpty.
		properties.add("Logfile");
		properties.add("A filepath which designates the name and location of the log file.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Logfile");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Log Modules");
		properties.add("Core modules to be included in the log file.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("LogModules");
		properties.add("");
		properties.add("");
		properties.add("");
		// The default -1 is a negative number kept as text. The table has no slot for a minimum or
		// maximum, so no range for this value is expressed here.
		properties.add("Max Log File Count");
		properties.add("A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.");
		properties.add("Integer");
		properties.add("");
		properties.add("-1");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("MaxLogFileCount");
		properties.add("");
		properties.add("");
		properties.add("Logfile=NotEmpty");
		// The row is typed String with the default 100MB. The size carries a unit suffix, unlike
		// the Integer count in the row above.
		properties.add("Max Log File Size");
		properties.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
		properties.add("String");
		properties.add("");
		properties.add("100MB");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("MaxLogFileSize");
		properties.add("");
		properties.add("");
		properties.add("Logfile=NotEmpty");
		// Verbosity is typed String even though its default is the digit 1.
		properties.add("Verbosity");
		properties.add("The verbosity level that determines the amount of detail included in the log file.");
		properties.add("String");
		properties.add("");
		properties.add("1");
		properties.add("Logging");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Verbosity");
		properties.add("");
		properties.add("");
		properties.add("");
		// The Misc category rows begin here and run through UseConnectionPooling. Rows that depend
		// on pooling carry UseConnectionPooling=true in slot 13.
		properties.add("Batch Size");
		properties.add("The maximum size of each batch operation to submit.");
		properties.add("Integer");
		properties.add("");
		properties.add("0");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("BatchSize");
		properties.add("");
		properties.add("");
		properties.add("");
		// This is one of five rows tied to UseConnectionPooling=true: ConnectionLifeTime,
		// PoolIdleTimeout, PoolMaxSize, PoolMinSize and PoolWaitTime.
		properties.add("Connection Life Time");
		properties.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.");
		properties.add("Integer");
		properties.add("");
		properties.add("0");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ConnectionLifeTime");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Connect On Open");
		properties.add("This property species whether to connect to the NetSuite when the connection is opened.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ConnectOnOpen");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Max Rows");
		properties.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.");
		properties.add("Integer");
		properties.add("");
		properties.add("-1");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("MaxRows");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Other");
		properties.add("These hidden properties are used only in specific use cases.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Other");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Pool Idle Timeout");
		properties.add("The allowed idle time for a connection before it is closed.");
		properties.add("Integer");
		properties.add("");
		properties.add("60");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PoolIdleTimeout");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Pool Max Size");
		properties.add("The maximum connections in the pool.");
		properties.add("Integer");
		properties.add("");
		properties.add("100");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PoolMaxSize");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Pool Min Size");
		properties.add("The minimum number of connections in the pool.");
		properties.add("Integer");
		properties.add("");
		properties.add("1");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PoolMinSize");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Pool Wait Time");
		properties.add("The max seconds to wait for an available connection.");
		properties.add("Integer");
		properties.add("");
		properties.add("60");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PoolWaitTime");
		properties.add("");
		properties.add("");
		properties.add("UseConnectionPooling=true");
		properties.add("Pseudo Columns");
		properties.add("This property indicates whether or not to include pseudo columns as columns to the table.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("PseudoColumns");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Readonly");
		properties.add("You can use this property to enforce read-only access to NetSuite from the provider.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Readonly");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("RTK");
		properties.add("The runtime key used for licensing.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("RTK");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Support Enhanced SQL");
		properties.add("This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.");
		properties.add("Boolean");
		properties.add("");
		properties.add("true");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("SupportEnhancedSQL");
		properties.add("");
		properties.add("");
		properties.add("");
		// The default is written False with a capital letter, as in the UseSimpleNames and
		// ProxyAutoDetect rows, while other boolean rows use lowercase. The pooling conditions
		// above compare against lowercase true, so the strings differ if they are compared with
		// case.
		properties.add("Use Connection Pooling");
		properties.add("This property enables connection pooling.");
		properties.add("Boolean");
		properties.add("");
		properties.add("False");
		properties.add("Misc");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseConnectionPooling");
		properties.add("");
		properties.add("");
		properties.add("");
		// From here on the category text is Miscellaneous, so slot 5 holds two distinct strings,
		// Misc and Miscellaneous, across the table.
		properties.add("Aggregate Column Mode");
		properties.add("Indicating how aggregate columns should be treated.");
		properties.add("String");
		properties.add("Ignore,List,ListAndRetrieve");
		properties.add("Ignore");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("AggregateColumnMode");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Application Id");
		properties.add("As of version 2020.1, requests to NetSuite require an application ID.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ApplicationId");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Custom Field Permissions");
		properties.add("A comma separated list of custom field permissions. Gives more control than IncludeCustomFieldColumns .");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CustomFieldPermissions");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Include Custom Field Columns");
		properties.add("A boolean indicating if you would like to include custom field columns.");
		properties.add("Boolean");
		properties.add("");
		properties.add("true");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("IncludeCustomFieldColumns");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Include Custom List Tables");
		properties.add("A boolean indicating if you would like to use tables based on custom lists.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("IncludeCustomListTables");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Include Custom Record Tables");
		properties.add("A boolean indicating if you would like to use tables based on custom record types.");
		properties.add("Boolean");
		properties.add("");
		properties.add("true");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("IncludeCustomRecordTables");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Include Reference Columns");
		properties.add("A comma separated list representing the columns to include when retrieving data from a field representing a record reference.");
		properties.add("String");
		properties.add("");
		// The default InternalId, Name contains a comma and a space, but it is one default value
		// in slot 4, not a slot 3 list of choices.
		properties.add("InternalId, Name");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("IncludeReferenceColumns");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Maximum Concurrent Sessions");
		properties.add("The maximum number of concurrent sessions available for use in the connection.");
		properties.add("Integer");
		properties.add("");
		properties.add("0");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("MaximumConcurrentSessions");
		properties.add("");
		properties.add("");
		properties.add("");
		// Pagesize is typed String with an empty default, although its description speaks of a
		// count of results.
		properties.add("Pagesize");
		properties.add("The number of results to return per page from NetSuite.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Pagesize");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Report Doubles As Decimal");
		properties.add("Indicates if doubles should be reported as decimal.");
		properties.add("Boolean");
		properties.add("");
		properties.add("true");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ReportDoublesAsDecimal");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Request Memorized Transactions");
		properties.add("A boolean indicating if you would like to request memorized transactions when retrieving transactions from NetSuite.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("RequestMemorizedTransactions");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Timeout");
		properties.add("The value in seconds until the timeout error is thrown, canceling the operation.");
		properties.add("Integer");
		properties.add("");
		properties.add("300");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Timeout");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Async Services");
		properties.add("A boolean indicating if you would like to use asynchronous services when inserting, updating, and deleting.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseAsyncServices");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Internal Names For Customizations");
		properties.add("A boolean indicating if you would like to use internal names for customizations.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseInternalNamesForCustomizations");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("User Timezone Offset");
		properties.add("Your user timezone offset as defined in your NetSuite preferences under Home --> Preferences --> Time Zone. Ex: EST.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UserTimezoneOffset");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Simple Names");
		properties.add("Boolean determining if simple names should be used for tables and columns.");
		properties.add("Boolean");
		properties.add("");
		properties.add("False");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseSimpleNames");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Use Upserts");
		properties.add("A boolean indicating if you would like to perform an upsert when an insert operation is used.");
		properties.add("Boolean");
		properties.add("");
		properties.add("false");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("UseUpserts");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Web Service Host");
		properties.add("An optional override for the web service host such as webservices.na1.netsuite.com.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Miscellaneous");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("WebServiceHost");
		properties.add("");
		properties.add("");
		properties.add("");
		// AuthKey and AuthToken are the only rows tied to OAuthVersion=1.0. Both are marked
		// SENSITIVE in slot 9 and appear in secretProperties.
		properties.add("Auth Key");
		properties.add("The authentication secret used to request and obtain the OAuth Access Token.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("SENSITIVE");
		properties.add("AuthKey");
		properties.add("");
		properties.add("");
		properties.add("OAuthVersion=1.0");
		properties.add("Auth Token");
		properties.add("The authentication token used to request and obtain the OAuth Access Token.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("SENSITIVE");
		properties.add("AuthToken");
		properties.add("");
		properties.add("");
		properties.add("OAuthVersion=1.0");
		// From this row through Scope, all 13 OAuth rows carry the same condition, which names
		// five AuthScheme values after the equals sign.
		properties.add("Callback URL");
		properties.add("The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("CallbackURL");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		// The allowed values are OFF,GETANDREFRESH,REFRESH, with OFF as default; the
		// OAuthSettingsLocation row's description refers to the last two.
		properties.add("Initiate OAuth");
		properties.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.");
		properties.add("String");
		properties.add("OFF,GETANDREFRESH,REFRESH");
		properties.add("OFF");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("InitiateOAuth");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		// Slots 6 and 8 are both true here. Slot 8 is true in exactly five rows (OAuthAccessToken,
		// OAuthAccessTokenSecret, OAuthExpiresIn, OAuthRefreshToken and OAuthTokenTimestamp),
		// which are the same five keys held in oauthProperties.
		properties.add("OAuth Access Token");
		properties.add("The access token for connecting using OAuth.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("true");
		properties.add("");
		properties.add("true");
		properties.add("SENSITIVE");
		properties.add("OAuthAccessToken");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Access Token Secret");
		properties.add("The OAuth access token secret for connecting using OAuth.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("true");
		properties.add("");
		properties.add("true");
		properties.add("SENSITIVE");
		properties.add("OAuthAccessTokenSecret");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		// ClientId has slot 6 true but slot 8 false and no slot 9 mark, unlike the token rows
		// around it.
		properties.add("OAuth Client Id");
		properties.add("The client ID assigned when you register your application with an OAuth authorization server.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("OAuthClientId");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Client Secret");
		properties.add("The client secret assigned when you register your application with an OAuth authorization server.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("SENSITIVE");
		properties.add("OAuthClientSecret");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		// The expiry and timestamp rows set slot 8 but leave slot 9 empty, so they are in
		// oauthProperties without being in secretProperties.
		properties.add("OAuth Expires In");
		properties.add("The lifetime in seconds of the OAuth AccessToken.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("true");
		properties.add("");
		properties.add("OAuthExpiresIn");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Refresh Token");
		properties.add("The OAuth refresh token for the corresponding OAuth access token.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("true");
		properties.add("SENSITIVE");
		properties.add("OAuthRefreshToken");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Settings Location");
		properties.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.");
		properties.add("String");
		properties.add("");
		properties.add("%APPDATA%\\CData\\NetSuite Data Provider\\OAuthSettings.txt");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("OAuthSettingsLocation");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Token Timestamp");
		properties.add("The Unix epoch timestamp in milliseconds when the current Access Token was created.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("true");
		properties.add("");
		properties.add("OAuthTokenTimestamp");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("OAuth Verifier");
		properties.add("The verifier code returned from the OAuth authorization URL.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("SENSITIVE");
		properties.add("OAuthVerifier");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		// Slot 3 lists 1.0,2.0 but slot 4 is empty, so this row has no default. The AuthKey and
		// AuthToken conditions point at the 1.0 value of this key.
		properties.add("OAuth Version");
		properties.add("The version of OAuth being used.");
		properties.add("String");
		properties.add("1.0,2.0");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("OAuthVersion");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		properties.add("Scope");
		properties.add("Specify scope to obtain the initial access and refresh token with OAuth 2.0.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("OAuth");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Scope");
		properties.add("");
		properties.add("");
		properties.add("AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD");
		// The Proxy rows are numbered 1 to 7 in slot 11, with ProxyExceptions left unnumbered.
		// ProxyServer and ProxyAuthScheme depend on ProxyAutoDetect=false, and this row's default
		// is False.
		properties.add("Proxy Auto Detect");
		properties.add("This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.");
		properties.add("Boolean");
		properties.add("");
		properties.add("False");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyAutoDetect");
		properties.add("1");
		properties.add("");
		properties.add("");
		properties.add("Proxy Server");
		properties.add("The hostname or IP address of a proxy to route HTTP traffic through.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyServer");
		properties.add("2");
		properties.add("");
		properties.add("ProxyAutoDetect=false");
		properties.add("Proxy Auth Scheme");
		properties.add("The authentication type to use to authenticate to the ProxyServer proxy.");
		properties.add("String");
		properties.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
		properties.add("BASIC");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyAuthScheme");
		properties.add("3");
		properties.add("");
		properties.add("ProxyAutoDetect=false");
		// User and Password depend on ProxyAuthScheme taking any of five values; NONE, the sixth
		// allowed value, is the one left out.
		properties.add("Proxy User");
		properties.add("A user name to be used to authenticate to the ProxyServer proxy.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyUser");
		properties.add("4");
		properties.add("");
		properties.add("ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY");
		properties.add("Proxy Password");
		properties.add("A password to be used to authenticate to the ProxyServer proxy.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("PASSWORD");
		properties.add("ProxyPassword");
		properties.add("5");
		properties.add("");
		properties.add("ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY");
		// Port, SSL type and exceptions depend on ProxyServer=NotEmpty rather than on
		// ProxyAutoDetect.
		properties.add("Proxy Port");
		properties.add("The TCP port the ProxyServer proxy is running on.");
		properties.add("Integer");
		properties.add("");
		properties.add("80");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyPort");
		properties.add("6");
		properties.add("");
		properties.add("ProxyServer=NotEmpty");
		properties.add("Proxy SSL Type");
		properties.add("The SSL type to use when connecting to the ProxyServer proxy.");
		properties.add("String");
		properties.add("AUTO,ALWAYS,NEVER,TUNNEL");
		properties.add("AUTO");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxySSLType");
		properties.add("7");
		properties.add("");
		properties.add("ProxyServer=NotEmpty");
		properties.add("Proxy Exceptions");
		properties.add("A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Proxy");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("ProxyExceptions");
		properties.add("");
		properties.add("");
		properties.add("ProxyServer=NotEmpty");
		// This is the only row whose slot 12 is 3. The seven numbered Authentication rows carry 1
		// there, and every other row leaves it empty. Slot 3 gives two allowed values, and the
		// first is the default.
		properties.add("Schema");
		properties.add("The type of schema to use.");
		properties.add("String");
		properties.add("SuiteTalk,SuiteQL");
		properties.add("SuiteTalk");
		properties.add("Schema");
		properties.add("true");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Schema");
		properties.add("1");
		properties.add("3");
		properties.add("");
		// BrowsableSchemas, Tables and Views share one pattern: type String, empty default, no
		// position and no condition. Their subsets are given in the value text itself, as the
		// descriptions show.
		properties.add("Browsable Schemas");
		properties.add("This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Schema");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("BrowsableSchemas");
		properties.add("");
		properties.add("");
		properties.add("");
		// The default here is the same text that getDefaultLocation returns, but it is written as
		// a separate literal, so changing one does not change the other.
		properties.add("Location");
		properties.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
		properties.add("String");
		properties.add("");
		properties.add("%APPDATA%\\CData\\NetSuite Data Provider\\Schema");
		properties.add("Schema");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Location");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Tables");
		properties.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Schema");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Tables");
		properties.add("");
		properties.add("");
		properties.add("");
		properties.add("Views");
		properties.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("Schema");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("Views");
		properties.add("");
		properties.add("");
		properties.add("");
		// This is the last row, number 85 counting from 0; it starts at index 1190 and ends at
		// index 1203.
		properties.add("SSL Server Cert");
		properties.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
		properties.add("String");
		properties.add("");
		properties.add("");
		properties.add("SSL");
		properties.add("false");
		properties.add("");
		properties.add("false");
		properties.add("");
		properties.add("SSLServerCert");
		properties.add("");
		properties.add("");
		properties.add("");
		// The list holds 86 rows times 14 slots, which is 1204 strings. toArray copies them into
		// an array of that size before the table object is built, and any entry added or removed
		// shifts every later row.
		return new ConnectionPropertyTable((String[])properties.toArray(new String[properties.size()]));
	}

	/**
	 * Looks up a setting's definition by name through SettingRegistry and returns whatever that
	 * call yields; no local table is consulted.
	 */
	public static SettingDefinition getSettingDefinition(String name) {
		SettingDefinition metadata = SettingRegistry.getDefinition(name);
		return metadata;
	}


	/**
	 * Returns the static array itself, not a copy, so an element written by a caller is seen by
	 * every later caller. The same holds for the secret and OAuth getters below.
	 */
	public static String[] getPasswordProperties() {
		return passwordProperties;
	}

	public static String[] getSecretProperties() {
		return secretProperties;
	}

	public static String[] getOAuthProperties() {
		return oauthProperties;
	}

	/**
	 * Returns the shared zero-length array; each call gets the same instance.
	 */
	public static String[] getNoProperties() {
		return noProperties;
	}

	/**
	 * Sends the one setting string UseFIPSCompliantAPI=true to a new instance of each of four
	 * classes, one after another. Each instance is a local that is dropped at the end of its
	 * block, so any lasting effect comes from what applySetting does inside those classes.
	 */
	public static void applyFipsSettings() {
		{
			// Separate blocks let each step reuse the variable name settings for a different type.
			ProviderSettings settings = new ProviderSettings();
			settings.applySetting("UseFIPSCompliantAPI=true");
		}
		{
			ProviderOptions settings = new ProviderOptions();
			settings.applySetting("UseFIPSCompliantAPI=true");
		}
		{
			ConfigLoader settings = new ConfigLoader();
			settings.applySetting("UseFIPSCompliantAPI=true");
		}
		{
			PropertyApplier settings = new PropertyApplier();
			settings.applySetting("UseFIPSCompliantAPI=true");
		}
	}

	public static String getOperationNames() {
		// Lazy fill: the first call stores the literal, and later calls skip the assignment. Two
		// threads racing on the first call both store the same literal, so callers see equal text
		// either way.
		if(operationNames == null) {
			// Fifteen operation names, each followed by a comma, the last included.
			// String.split(",", -1) therefore yields an empty trailing part, while the plain split
			// drops it and yields 15 parts.
			operationNames = "transactions,assignedid,getdeleted,leftjoins,bulkinsert,bulkupdate,bulkdelete,count,like,select,insert,update,upsert,delete,replicate,";
		}
		return operationNames;
	}

	/**
	 * Builds the list of 13 operator strings on the first call and keeps it in operatorCache.
	 * Later calls return that same array, so a caller changing an element changes it for everyone.
	 */
	public static String[] getOperators() {
		// The check is not synchronized, so concurrent first calls may each build an array and the
		// last assignment wins. All arrays built this way hold equal contents.
		if(operatorCache == null) {
			List<String> ops = new ArrayList<String>();
			ops.add("=");
			ops.add("!=");
			ops.add("<");
			ops.add(">");
			ops.add(">=");
			ops.add("<=");
			ops.add("LIKE");
			ops.add("IN");
			// Multi-word operators such as NOT IN and IS NOT NULL are single entries, with one
			// space between words.
			ops.add("NOT IN");
			ops.add("AND");
			ops.add("OR");
			ops.add("IS NULL");
			ops.add("IS NOT NULL");
			// toArray with a zero-length argument allocates a new array of the list's size, which
			// here is 13.
			operatorCache = ops.toArray(new String[0]);
		}
		return operatorCache;
	}

	/**
	 * Chain of case-insensitive comparisons: the first fixed name that equals key, ignoring case,
	 * picks the answer, so version, VERSION and Version all return the same string. Each
	 * comparison calls equalsIgnoreCase on the literal, so a null key never throws and falls
	 * through to the final null.
	 */
	public static String getProductInfo(String key) {
		if("Product".equalsIgnoreCase(key)) {
			return "Example Vendor Tableau Connector for NetSuite 2020";
		}
		if("Edition".equalsIgnoreCase(key)) {
			return "JDBC";
		}
		if("Version".equalsIgnoreCase(key)) {
			return "20.0.7832.0";
		}
		if("Datasource".equalsIgnoreCase(key)) {
			return datasourceName;
		}
		// NodeId and License are computed by LicenseManager and LicenseDescriptions on each call
		// rather than held in this class.
		if("NodeId".equalsIgnoreCase(key)) {
			return LicenseManager.LIC_GETNODEID();
		}
		if("HelpURL".equalsIgnoreCase(key)) {
			return "https://cdn.vendor.example/help/DNF/jdbc/default.htm";
		}
		if("SKU".equalsIgnoreCase(key)) {
			return "DNF";
		}
		if("License".equalsIgnoreCase(key)) {
			return LicenseDescriptions.getLicenseDesc();
		}
		// Returns the path part of the URL the class was loaded from, for example the file path of
		// the jar that contains it. URL.getPath does not decode escapes, so the text is the URL
		// form of the path.
		if("Location".equalsIgnoreCase(key)) {
			return ProviderMetadata.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		}
		// Reports the running Java version from the java.version system property, read on each
		// call.
		if("Environment".equalsIgnoreCase(key)) {
			return System.getProperty("java.version");
		}
		if("DataSyncVersion".equalsIgnoreCase(key)) {
			return "Professional";
		}
		if("DataSyncCategory".equalsIgnoreCase(key)) {
			return "Source";
		}
		if("AppCfg".equalsIgnoreCase(key)) {
			return "";
		}
		// Delegates to getDefaultLocation, whose string matches the default in the Location row of
		// the property table.
		if("DefaultLocation".equalsIgnoreCase(key)) {
			return getDefaultLocation();
		}
		if("EnterpriseHubVersion".equalsIgnoreCase(key)) {
			return "Enterprise";
		}
		if("RealDB".equalsIgnoreCase(key)) {
			return "false";
		}
		if("MarketingCategory".equalsIgnoreCase(key)) {
			return "crmerp";
		}
		// SNO returns null, the same result as a key that matches none of the names.
		if("SNO".equalsIgnoreCase(key)) {
			return null;
		}
		return null;
	}

	/**
	 * An alias that gives the same result as getProductInfo for every key, null included.
	 */
	public static String get(String key) {
		return getProductInfo(key);
	}

	/**
	 * Ignores index and returns null for every value.
	 */
	public static String getInfoByIndex(int index) {
		return null;
	}

	/**
	 * Returns null on every call; no SupportInfo is created.
	 */
	public static SupportInfo getSupportInfo() {
		return null;
	}

	/**
	 * Private source of the DefaultLocation answer; the %APPDATA% part is returned as written,
	 * without being expanded.
	 */
	private static String getDefaultLocation() {
		return "%APPDATA%\\CData\\NetSuite Data Provider\\Schema";
	}
}
