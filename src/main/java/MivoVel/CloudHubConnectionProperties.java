/*
 * Implements ConnectionPropertyProvider with one method and no state, so calls need no particular
 * order. Within each 15-string record, position 0 is the property name, 1 its spaced display form,
 * 2 a type word (String, int or boolean), 3 the default, 4 a comma list of values such as
 * NONE,TUNNEL,SOCKS4,SOCKS5 for FirewallType, 5 a description, 7 a group name such as Proxy or
 * Caching, and 9 SENSITIVE, PASSWORD or empty. Position 12 names another property with a value or
 * NotEmpty, as in FirewallServer=NotEmpty.
 */
package MivoVel;

/**
 * Supplies one flat table describing every connection property this provider knows. Each property
 * is one fixed-width record of 15 strings, so the array length must always be a multiple of 15.
 * Here there are 189 records (last record starts at index 2820, 2820 / 15 + 1 = 189), giving a
 * length of 2835.
 */
class CloudHubConnectionProperties implements ConnectionPropertyProvider {
    /**
     * Builds and returns a new array on every call, so a caller that sorts or overwrites entries
     * only changes its own copy. The elements themselves are string literals and are shared. A
     * property is found at record r by reading indexes 15*r through 15*r+14. For example,
     * "Version" starts at index 825, which is record 55, and its default value sits at 825 + 3 =
     * 828. Nothing in this method checks the stride, so adding, removing or reordering a single
     * string shifts every later record and misaligns every field after it.
     */
    @Override
    public String[] getConnectionProperties() {
        // Records 0 to 57 (AccountId through WebServiceHost at 855) carry a description and "true"
        // at position 8. Records 58 to 188 (AutoCache at 870 onward) have an empty description and
        // "false" there. Defaults are text whatever the type: ProxyPort, record 35 at 525, has
        // "int" at 527 and "80" at 528. Boolean defaults appear as true, True, false, False or
        // empty, as ConvertDatetimeToGMT at 1500 shows. Position 14 holds upper-case words that
        // are sometimes separated by two spaces, so splitting on a single space yields empty
        // pieces. The idx comments are written by hand and must be renumbered after any insertion.
        return new String[]{
            // idx: 0
            "AccountId", "Account Id", "String", "", "", "The company account your username is associated with on NetSuite.", "true", "Authentication", "true", "", "1", "1", "", "", "",
            // idx: 15
            "AggregateColumnMode", "Aggregate Column Mode", "String", "Ignore", "Ignore,List,ListAndRetrieve", "Indicating how aggregate columns should be treated.", "false", "", "true", "", "", "", "", "", "",
            // idx: 30
            "ApplicationId", "Application Id", "String", "", "", "As of version 2020.1, requests to NetSuite require an application ID.", "false", "", "true", "", "", "", "", "", "",
            // idx: 45
            "AuthKey", "Auth Key", "String", "", "", "The authentication secret used to request and obtain the OAuth Access Token.", "false", "OAuth", "true", "SENSITIVE", "", "", "OAuthVersion=1.0", "", "OAUTHFIELD",
            // idx: 60
            "AuthScheme", "Auth Scheme", "String", "OAuth", "Auto,Basic,OAuth,Token", "The type of authentication to use when connecting to NetSuite.", "true", "Authentication", "true", "", "", "", "", "", "ASTERIABASIC",
            // idx: 75
            "AuthToken", "Auth Token", "String", "", "", "The authentication token used to request and obtain the OAuth Access Token.", "false", "OAuth", "true", "SENSITIVE", "", "", "OAuthVersion=1.0", "", "OAUTHFIELD",
            // idx: 90
            "BrowsableSchemas", "Browsable Schemas", "String", "", "", "This property restricts the schemas reported to a subset of the available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC.", "false", "Schema", "true", "", "", "", "", "", "",
            // idx: 105
            "CustomFieldPermissions", "Custom Field Permissions", "String", "", "", "A comma separated list of custom field permissions. Gives more control than IncludeCustomFieldColumns .", "false", "", "true", "", "", "", "", "", "",
            // idx: 120
            "FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "4", "", "FirewallServer=NotEmpty", "", "",
            // idx: 135
            "FirewallPort", "Firewall Port", "int", "0", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "", "5", "", "FirewallServer=NotEmpty", "", "",
            // idx: 150
            "FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "", "2", "", "FirewallType=TUNNEL,SOCKS4,SOCKS5", "", "",
            // idx: 165
            "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "", "1", "", "", "", "",
            // idx: 180
            "FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "", "3", "", "FirewallServer=NotEmpty", "", "",
            // idx: 195
            "IncludeChildTables", "Include Child Tables", "boolean", "false", "", "A boolean indicating if child tables should be displayed.", "false", "Authentication", "true", "", "8", "1", "", "", "",
            // idx: 210
            "IncludeCustomFieldColumns", "Include Custom Field Columns", "boolean", "true", "", "A boolean indicating if you would like to include custom field columns.", "false", "", "true", "", "", "", "", "", "",
            // idx: 225
            "IncludeCustomListTables", "Include Custom List Tables", "boolean", "false", "", "A boolean indicating if you would like to use tables based on custom lists.", "false", "", "true", "", "", "", "", "", "",
            // idx: 240
            "IncludeCustomRecordTables", "Include Custom Record Tables", "boolean", "true", "", "A boolean indicating if you would like to use tables based on custom record types.", "false", "", "true", "", "", "", "", "", "",
            // idx: 255
            "IncludeReferenceColumns", "Include Reference Columns", "String", "InternalId, Name", "", "A comma separated list representing the columns to include when retrieving data from a field representing a record reference.", "false", "", "true", "", "", "", "", "", "",
            // idx: 270
            "Location", "Location", "String", "", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "", "", "", "", "", "DEFAULT FOLDERSELECTOR",
            // idx: 285
            "LogModules", "Log Modules", "String", "", "", "Core modules to be included in the log file.", "false", "Logging", "true", "", "", "", "", "", "",
            // idx: 300
            "MaximumConcurrentSessions", "Maximum Concurrent Sessions", "int", "0", "", "The maximum number of concurrent sessions available for use in the connection.", "false", "", "true", "", "", "", "", "", "",
            // idx: 315
            "MaxRows", "Max Rows", "int", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.", "false", "Misc", "true", "", "", "", "", "", "",
            // idx: 330
            "NetsuiteMetadataFolder", "Netsuite Metadata Folder", "String", "", "", "A path to a directory to download metadata files from NetSuite. Set this for best performance.", "false", "Authentication", "true", "", "6", "1", "", "", "FOLDERSELECTOR",
            // idx: 345
            "OAuthAccessToken", "OAuth Access Token", "String", "", "", "The access token for connecting using OAuth.", "true", "OAuth", "true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "OAUTHREQ  ASTERIABASIC",
            // idx: 360
            "OAuthAccessTokenSecret", "OAuth Access Token Secret", "String", "", "", "The OAuth access token secret for connecting using OAuth.", "true", "OAuth", "true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "OAUTHREQ  ASTERIABASIC",
            // idx: 375
            "OAuthClientId", "OAuth Client Id", "String", "", "", "The client ID assigned when you register your application with an OAuth authorization server.", "true", "OAuth", "true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD  ASTERIABASIC",
            // idx: 390
            "OAuthClientSecret", "OAuth Client Secret", "String", "", "", "The client secret assigned when you register your application with an OAuth authorization server.", "true", "OAuth", "true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD  ASTERIABASIC",
            // idx: 405
            "OAuthVersion", "OAuth Version", "String", "", "1.0,2.0", "The version of OAuth being used.", "false", "OAuth", "true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
            // idx: 420
            "Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "Misc", "true", "", "", "", "", "", "",
            // idx: 435
            "Pagesize", "Pagesize", "String", "", "", "The number of results to return per page from NetSuite.", "false", "", "true", "", "", "", "", "", "",
            // idx: 450
            "Password", "Password", "String", "", "", "The password of the NetSuite user used to authenticate.", "true", "Authentication", "true", "PASSWORD", "3", "1", "AuthScheme=BASIC", "", "ASTERIABASIC",
            // idx: 465
            "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "The authentication type to use to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "3", "", "ProxyAutoDetect=false", "", "",
            // idx: 480
            "ProxyAutoDetect", "Proxy Auto Detect", "boolean", "True", "", "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.", "false", "Proxy", "true", "", "1", "", "", "", "",
            // idx: 495
            "ProxyExceptions", "Proxy Exceptions", "String", "", "", "A semicolon separated list of destination hostnames or IPs that are exempt from connecting through the ProxyServer .", "false", "Proxy", "true", "", "", "", "ProxyServer=NotEmpty", "", "",
            // idx: 510
            "ProxyPassword", "Proxy Password", "String", "", "", "A password to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "PASSWORD", "5", "", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "",
            // idx: 525
            "ProxyPort", "Proxy Port", "int", "80", "", "The TCP port the ProxyServer proxy is running on.", "false", "Proxy", "true", "", "6", "", "ProxyServer=NotEmpty", "", "",
            // idx: 540
            "ProxyServer", "Proxy Server", "String", "", "", "The hostname or IP address of a proxy to route HTTP traffic through.", "false", "Proxy", "true", "", "2", "", "ProxyAutoDetect=false", "", "",
            // idx: 555
            "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "The SSL type to use when connecting to the ProxyServer proxy.", "false", "Proxy", "true", "", "7", "", "ProxyServer=NotEmpty", "", "",
            // idx: 570
            "ProxyUser", "Proxy User", "String", "", "", "A user name to be used to authenticate to the ProxyServer proxy.", "false", "Proxy", "true", "", "4", "", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "",
            // idx: 585
            "PseudoColumns", "Pseudo Columns", "String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.", "false", "Misc", "true", "", "", "", "", "", "",
            // idx: 600
            "ReportDoublesAsDecimal", "Report Doubles As Decimal", "boolean", "true", "", "Indicates if doubles should be reported as decimal.", "false", "", "true", "", "", "", "", "", "",
            // idx: 615
            "RequestMemorizedTransactions", "Request Memorized Transactions", "boolean", "false", "", "A boolean indicating if you would like to request memorized transactions when retrieving transactions from NetSuite.", "false", "", "true", "", "", "", "", "", "",
            // idx: 630
            "RoleId", "Role Id", "String", "", "", "The RoleId is the InternalId of the role that will be used to log in to NetSuite. Leave empty to use the user's default role.", "false", "Authentication", "true", "", "4", "1", "", "", "",
            // idx: 645
            "Schema", "Schema", "String", "SuiteTalk", "SuiteTalk,SuiteQL", "The type of schema to use.", "true", "Schema", "true", "", "1", "3", "", "", "",
            // idx: 660
            "Scope", "Scope", "String", "", "", "Specify scope to obtain the initial access and refresh token with OAuth 2.0.", "false", "OAuth", "true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
            // idx: 675
            "SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "", "", "", "", "", "MULTILINE",
            // idx: 690
            "SupportEnhancedSQL", "Support Enhanced SQL", "boolean", "true", "", "This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.", "false", "Misc", "true", "", "", "", "", "", "",
            // idx: 705
            "Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "", "", "", "", "", "",
            // idx: 720
            "Timeout", "Timeout", "int", "300", "", "The value in seconds until the timeout error is thrown, canceling the operation.", "false", "", "true", "", "", "", "", "", "",
            // idx: 735
            "UseAsyncServices", "Use Async Services", "boolean", "false", "", "A boolean indicating if you would like to use asynchronous services when inserting, updating, and deleting.", "false", "", "true", "", "", "", "", "", "",
            // idx: 750
            "UseInternalNamesForCustomizations", "Use Internal Names For Customizations", "boolean", "false", "", "A boolean indicating if you would like to use internal names for customizations.", "false", "", "true", "", "", "", "", "", "",
            // idx: 765
            "User", "User", "String", "", "", "The user of the NetSuite account used to authenticate.", "true", "Authentication", "true", "", "2", "1", "AuthScheme=BASIC", "", "ASTERIABASIC",
            // idx: 780
            "UserTimezoneOffset", "User Timezone Offset", "String", "", "", "Your user timezone offset as defined in your NetSuite preferences under Home --> Preferences --> Time Zone. Ex: EST.", "false", "", "true", "", "", "", "", "", "",
            // idx: 795
            "UseSimpleNames", "Use Simple Names", "boolean", "False", "", "Boolean determining if simple names should be used for tables and columns.", "false", "", "true", "", "", "", "", "", "",
            // idx: 810
            "UseUpserts", "Use Upserts", "boolean", "false", "", "A boolean indicating if you would like to perform an upsert when an insert operation is used.", "false", "", "true", "", "", "", "", "", "",
            // idx: 825
            "Version", "Version", "String", "2020_2", "", "The version of the NetSuite API in usage. Defaults to 2020_2.", "false", "Authentication", "true", "", "7", "1", "", "", "",
            // idx: 840
            "Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "", "", "", "", "", "",
            // idx: 855
            "WebServiceHost", "Web Service Host", "String", "", "", "An optional override for the web service host such as webservices.na1.netsuite.com.", "false", "", "true", "", "", "", "", "", "",
            // idx: 870
            "AutoCache", "Auto Cache", "boolean", "false", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 885
            "BatchSize", "Batch Size", "int", "0", "", "", "false", "Misc", "false", "", "", "", "", "", "",
            // idx: 900
            "CacheConnection", "Cache Connection", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 915
            "CacheDriver", "Cache Driver", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 930
            "CacheLocation", "Cache Location", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "FOLDERSELECTOR",
            // idx: 945
            "CacheMetadata", "Cache Metadata", "boolean", "false", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 960
            "CacheTolerance", "Cache Tolerance", "int", "600", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 975
            "CallbackURL", "Callback URL", "String", "", "", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "ASTERIABASIC",
            // idx: 990
            "InitiateOAuth", "Initiate OAuth", "String", "OFF", "OFF,GETANDREFRESH,REFRESH", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "ASTERIABASIC",
            // idx: 1005
            "Logfile", "Logfile", "String", "", "", "", "false", "Logging", "false", "", "", "", "", "", "FILESELECTOR",
            // idx: 1020
            "MaxLogFileCount", "Max Log File Count", "int", "-1", "", "", "false", "Logging", "false", "", "", "", "Logfile=NotEmpty", "", "",
            // idx: 1035
            "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "", "false", "Logging", "false", "", "", "", "Logfile=NotEmpty", "", "",
            // idx: 1050
            "OAuthExpiresIn", "OAuth Expires In", "String", "", "", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "",
            // idx: 1065
            "OAuthRefreshToken", "OAuth Refresh Token", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "",
            // idx: 1080
            "OAuthSettingsLocation", "OAuth Settings Location", "String", "", "", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "ASTERIABASIC FILESELECTOR",
            // idx: 1095
            "OAuthTokenTimestamp", "OAuth Token Timestamp", "String", "", "", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "",
            // idx: 1110
            "OAuthVerifier", "OAuth Verifier", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
            // idx: 1125
            "Offline", "Offline", "boolean", "false", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 1140
            "PoolIdleTimeout", "Pool Idle Timeout", "int", "60", "", "", "false", "Misc", "false", "", "", "", "UseConnectionPooling=true", "", "",
            // idx: 1155
            "PoolMaxSize", "Pool Max Size", "int", "100", "", "", "false", "Misc", "false", "", "", "", "UseConnectionPooling=true", "", "",
            // idx: 1170
            "PoolMinSize", "Pool Min Size", "int", "1", "", "", "false", "Misc", "false", "", "", "", "UseConnectionPooling=true", "", "",
            // idx: 1185
            "PoolWaitTime", "Pool Wait Time", "int", "60", "", "", "false", "Misc", "false", "", "", "", "UseConnectionPooling=true", "", "",
            // idx: 1200
            "Readonly", "Readonly", "boolean", "false", "", "", "false", "Misc", "false", "", "", "", "", "", "",
            // idx: 1215
            "RTK", "RTK", "String", "", "", "", "false", "Misc", "false", "", "", "", "", "", "",
            // idx: 1230
            "Verbosity", "Verbosity", "String", "1", "", "", "false", "Logging", "false", "", "", "", "", "", "",
            // idx: 1245
            "AllowLoadLocalInfile", "Allow Load Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1260
            "AllowLocalInfile", "Allow Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1275
            "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1290
            "BooleanAsBit", "Boolean As Bit", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1305
            "BooleanColumnSize", "Boolean Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1320
            "CacheCommandTimeout", "Cache Command Timeout", "String", "300", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 1335
            "CacheOptions", "Cache Options", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 1350
            "CacheSchema", "Cache Schema", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 1365
            "CacheStatusConnection", "Cache Status Connection", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 1380
            "CacheStatusProvider", "Cache Status Provider", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 1395
            "CacheTransactionSize", "Cache Transaction Size", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 1410
            "Charset", "Charset", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1425
            "CheckPromptMode", "Check Prompt Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1440
            "Class", "Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1455
            "ClientCulture", "Client Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1470
            "ConnectTimeout", "Connect Timeout", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1485
            "ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1500
            "ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1515
            "Culture", "Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1530
            "Database", "Database", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1545
            "DateStringFormat", "Date String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1560
            "DateTimeStringFormat", "Date Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1575
            "DefaultColumnSize", "Default Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1590
            "DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1605
            "DefaultDecimalScale", "Default Decimal Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1620
            "DefaultTimestampScale", "Default Timestamp Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1635
            "DisableTelemetry", "Disable Telemetry", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1650
            "Driver", "Driver", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1665
            "EmptyDateValue", "Empty Date Value", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1680
            "EnabledScriptTypes", "Enabled Script Types", "String", "", "", "", "false", "Misc", "false", "", "", "99", "", "", "",
            // idx: 1695
            "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1710
            "EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1725
            "EnableMultiThreadSelect", "Enable Multi Thread Select", "boolean", "true", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1740
            "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1755
            "EncAlgo", "Enc Algo", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1770
            "EncIV", "Enc IV", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1785
            "EncKey", "Enc Key", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1800
            "EncKeyLen", "Enc Key Len", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1815
            "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "String", "False", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1830
            "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "String", "True", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1845
            "HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1860
            "HideProperties", "Hide Properties", "String", "", "", "", "false", "Misc", "false", "", "", "", "", "", "",
            // idx: 1875
            "IgnoreTypeErrors", "Ignore Type Errors", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1890
            "IgnoreTypes", "Ignore Types", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1905
            "IncludeCustomTransactionTables", "Include Custom Transaction Tables", "boolean", "true", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1920
            "IncludeParentColumnsOnChild", "Include Parent Columns On Child", "boolean", "true", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1935
            "IncludeSynonyms", "Include Synonyms", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1950
            "Jar", "Jar", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1965
            "JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1980
            "JdbcURL", "Jdbc URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 1995
            "LabelBypass", "Label Bypass", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2010
            "LogoutUnknownSessions", "Logout Unknown Sessions", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2025
            "LogPrefix", "Log Prefix", "String", "", "", "", "false", "Logging", "false", "", "", "", "", "", "",
            // idx: 2040
            "MaxKeyColumnSize", "Max Key Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2055
            "MaxPrecision", "Max Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2070
            "MaxThreads", "Max Threads", "String", "5", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2085
            "MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2100
            "MinimumDateTime", "Minimum Date Time", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2115
            "OAuthEncryptKey", "OAuth Encrypt Key", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "",
            // idx: 2130
            "OAuthTokenLeaseTime", "OAuth Token Lease Time", "int", "0", "", "", "false", "", "false", "", "", "", "", "", "MULTILINE",
            // idx: 2145
            "OdaDriverClass", "Oda Driver Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2160
            "OdaJndiName", "Oda Jndi Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2175
            "OdaPassword", "Oda Password", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "",
            // idx: 2190
            "OdaPropertyConfigId", "Oda Property Config Id", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2205
            "OdaURL", "Oda URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2220
            "OdaUser", "Oda User", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2235
            "OEMKey", "OEM Key", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "",
            // idx: 2250
            "PLI", "PLI", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "",
            // idx: 2265
            "PreferredDateFormats", "Preferred Date Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2280
            "PreloadDataLocation", "Preload Data Location", "String", "", "", "", "false", "", "false", "", "", "", "", "", "FILESELECTOR",
            // idx: 2295
            "Prompt", "Prompt", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2310
            "ProviderPermissions", "Provider Permissions", "String", "All", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2325
            "PushExactNetsuiteXML", "Push Exact Netsuite XML", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2340
            "PWD", "PWD", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "",
            // idx: 2355
            "QueryCache", "Query Cache", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 2370
            "RemarksReporting", "Remarks Reporting", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2385
            "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2400
            "ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2415
            "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 2430
            "ReplicateInterval", "Replicate Interval", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 2445
            "ReplicateStartDate", "Replicate Start Date", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "",
            // idx: 2460
            "ReturnCatalog", "Return Catalog", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2475
            "ReturnSchema", "Return Schema", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2490
            "ReturnViewsAsTables", "Return Views As Tables", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2505
            "SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2520
            "SelectMethod", "Select Method", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2535
            "SessionDirectory", "Session Directory", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2550
            "SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2565
            "SSLCert", "SSL Cert", "String", "", "", "", "false", "", "false", "", "", "", "", "", "MULTILINE",
            // idx: 2580
            "SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2595
            "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2610
            "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2625
            "ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2640
            "TimeStringFormat", "Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2655
            "TransactionAsBatch", "Transaction As Batch", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2670
            "UID", "UID", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2685
            "URL", "URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2700
            "UseAggregatePostfix", "Use Aggregate Postfix", "boolean", "true", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2715
            "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2730
            "UseInternalSecurityAPI", "Use Internal Security API", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2745
            "UserDefinedViews", "User Defined Views", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2760
            "Username", "Username", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2775
            "UserViewsSchemaName", "User Views Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "",
            // idx: 2790
            "UseSandbox", "Use Sandbox", "boolean", "false", "", "", "false", "Authentication", "false", "", "1", "1", "", "", "",
            // idx: 2805
            "UseSessions", "Use Sessions", "boolean", "true", "", "", "false", "Authentication", "false", "", "1", "1", "", "", "",
            // idx: 2820
            "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "String", "False", "", "", "false", "", "false", "", "", "", "", "", ""
        };
    }
}
