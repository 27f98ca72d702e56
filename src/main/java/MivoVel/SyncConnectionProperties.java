/*
 * Lists every connection property as one flat array of strings, in which each property takes
 * fifteen consecutive places. The places are, in order: name, display name, type (String, int or
 * boolean), default value, comma-separated allowed values, description, a true/false flag,
 * category, a second true/false flag, SENSITIVE or PASSWORD or empty, two small numbers or empty,
 * a condition such as AuthScheme=BASIC or FirewallServer=NotEmpty, "true" or empty, and
 * space-separated markers such as FOLDERSELECTOR or MULTILINE. Properties with true in the ninth
 * place come first, followed by those with false. Many later entries leave the description empty.
 */
package MivoVel;

/**
 * Supplies the connection property table for this provider. The class holds no state, and the
 * table below is its only content.
 */
class SyncConnectionProperties implements ConnectionPropertyProvider
{
  /**
   * Each call builds a new array, so a caller can modify the result without changing what later
   * calls return. Every value is a String, including numeric defaults such as "300" and flags such
   * as "true", so callers convert them themselves.
   */
  @Override
  public String[] getConnectionProperties() {
    // A reader finds property i at index 15*i. For Timeout, for example, the type at 15*i+2 is
    // "int" and the default at 15*i+3 is "300". Boolean defaults are written in mixed case
    // ("False", "True", "false"), so they need a case-insensitive comparison. Some marker fields
    // are separated by two spaces ("OAUTHREQ  ASTERIABASIC"), so splitting on a single space
    // produces an empty piece. The Java escape "\\" in the CacheLocation default stands for a
    // single backslash.
    return new String[] {
        "AccountId", "Account Id", "String", "", "", "The company account your username is associated with on NetSuite.", "true", "Authentication", "true", "", "1", "1", "", "", "", 
        
        "AggregateColumnMode", "Aggregate Column Mode", "String", "Ignore", "Ignore,List,ListAndRetrieve", "Indicating how aggregate columns should be treated.", "false", "", "true", "", "", "", "", "", "", 
        
        "ApplicationId", "Application Id", "String", "", "", "As of version 2020.1, requests to NetSuite require an application ID.", "false", "", "true", "", "", "", "", "", "", 
        
        "AuthKey", "Auth Key", "String", "", "", "The authentication secret used to request and obtain the OAuth Access Token.", "false", "OAuth", "true", "SENSITIVE", "", "", "OAuthVersion=1.0", "", "OAUTHFIELD", 
        
        "AuthScheme", "Auth Scheme", "String", "Auto", "Auto,Basic,OAuth,Token", "The type of authentication to use when connecting to NetSuite.", "false", "Authentication", "true", "", "", "", "", "", "ASTERIABASIC", 
        
        "AuthToken", "Auth Token", "String", "", "", "The authentication token used to request and obtain the OAuth Access Token.", "false", "OAuth", "true", "SENSITIVE", "", "", "OAuthVersion=1.0", "", "OAUTHFIELD", 
        
        "CustomFieldPermissions", "Custom Field Permissions", "String", "", "", "A comma separated list of custom field permissions. Gives more control than IncludeCustomFieldColumns .", "false", "", "true", "", "", "", "", "", "", 
        
        "FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "PASSWORD", "4", "", "FirewallServer=NotEmpty", "", "", 
        
        "FirewallPort", "Firewall Port", "int", "0", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "", "5", "", "FirewallServer=NotEmpty", "", "", 
        
        "FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "", "2", "", "FirewallType=TUNNEL,SOCKS4,SOCKS5", "", "", 
        
        "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "", "1", "", "", "", "", 
        
        "FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "", "3", "", "FirewallServer=NotEmpty", "", "", 
        
        "IncludeChildTables", "Include Child Tables", "boolean", "false", "", "A boolean indicating if child tables should be displayed.", "false", "Authentication", "true", "", "8", "1", "", "", "", 
        
        "IncludeCustomFieldColumns", "Include Custom Field Columns", "boolean", "true", "", "A boolean indicating if you would like to include custom field columns.", "false", "", "true", "", "", "", "", "", "", 
        
        "IncludeCustomListTables", "Include Custom List Tables", "boolean", "false", "", "A boolean indicating if you would like to use tables based on custom lists.", "false", "", "true", "", "", "", "", "", "", 
        
        "IncludeCustomRecordTables", "Include Custom Record Tables", "boolean", "true", "", "A boolean indicating if you would like to use tables based on custom record types.", "false", "", "true", "", "", "", "", "", "", 
        
        "IncludeReferenceColumns", "Include Reference Columns", "String", "InternalId, Name", "", "A comma separated list representing the columns to include when retrieving data from a field representing a record reference.", "false", "", "true", "", "", "", "", "", "", 
        
        "Location", "Location", "String", "", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "", "", "", "", "", "DEFAULT FOLDERSELECTOR", 
        
        "LogModules", "Log Modules", "String", "", "", "Core modules to be included in the log file.", "false", "Logging", "true", "", "", "", "", "", "", 
        
        "MaximumConcurrentSessions", "Maximum Concurrent Sessions", "int", "0", "", "The maximum number of concurrent sessions available for use in the connection.", "false", "", "true", "", "", "", "", "", "", 
        
        "MaxRows", "Max Rows", "int", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.", "false", "Misc", "true", "", "", "", "", "", "", 
        
        "NetsuiteMetadataFolder", "Netsuite Metadata Folder", "String", "", "", "A path to a directory to download metadata files from NetSuite. Set this for best performance.", "false", "Authentication", "true", "", "6", "1", "", "", "FOLDERSELECTOR", 
        
        "OAuthAccessToken", "OAuth Access Token", "String", "", "", "The access token for connecting using OAuth.", "true", "OAuth", "true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "OAUTHREQ  ASTERIABASIC", 
        
        "OAuthAccessTokenSecret", "OAuth Access Token Secret", "String", "", "", "The OAuth access token secret for connecting using OAuth.", "true", "OAuth", "true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "OAUTHREQ  ASTERIABASIC", 
        
        "OAuthClientId", "OAuth Client Id", "String", "", "", "The client ID assigned when you register your application with an OAuth authorization server.", "true", "OAuth", "true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD  ASTERIABASIC", 
        
        "OAuthClientSecret", "OAuth Client Secret", "String", "", "", "The client secret assigned when you register your application with an OAuth authorization server.", "true", "OAuth", "true", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "OAUTHFIELD  ASTERIABASIC", 
        
        "OAuthVersion", "OAuth Version", "String", "", "1.0,2.0", "The version of OAuth being used.", "false", "OAuth", "true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "", 
        
        "Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "Misc", "true", "", "", "", "", "", "", 
        
        "Pagesize", "Pagesize", "String", "", "", "The number of results to return per page from NetSuite.", "false", "", "true", "", "", "", "", "", "", 
        
        "Password", "Password", "String", "", "", "The password of the NetSuite user used to authenticate.", "true", "Authentication", "true", "PASSWORD", "3", "1", "AuthScheme=BASIC", "", "ASTERIABASIC", 
        
        "PseudoColumns", "Pseudo Columns", "String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.", "false", "Misc", "true", "", "", "", "", "", "", 
        
        "ReportDoublesAsDecimal", "Report Doubles As Decimal", "boolean", "true", "", "Indicates if doubles should be reported as decimal.", "false", "", "true", "", "", "", "", "", "", 
        
        "RequestMemorizedTransactions", "Request Memorized Transactions", "boolean", "false", "", "A boolean indicating if you would like to request memorized transactions when retrieving transactions from NetSuite.", "false", "", "true", "", "", "", "", "", "", 
        
        "RoleId", "Role Id", "String", "", "", "The RoleId is the InternalId of the role that will be used to log in to NetSuite. Leave empty to use the user's default role.", "false", "Authentication", "true", "", "4", "1", "", "", "", 
        
        "Schema", "Schema", "String", "SuiteTalk", "SuiteTalk,SuiteQL", "The type of schema to use.", "true", "Schema", "true", "", "1", "3", "", "", "", 
        
        "Scope", "Scope", "String", "", "", "Specify scope to obtain the initial access and refresh token with OAuth 2.0.", "false", "OAuth", "true", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "", 
        
        "SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "SSL", "true", "", "", "", "", "", "MULTILINE", 
        
        "SupportEnhancedSQL", "Support Enhanced SQL", "boolean", "true", "", "This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.", "false", "Misc", "true", "", "", "", "", "", "", 
        
        "Timeout", "Timeout", "int", "300", "", "The value in seconds until the timeout error is thrown, canceling the operation.", "false", "", "true", "", "", "", "", "", "", 
        
        "UseAsyncServices", "Use Async Services", "boolean", "false", "", "A boolean indicating if you would like to use asynchronous services when inserting, updating, and deleting.", "false", "", "true", "", "", "", "", "", "", 
        
        "UseConnectionPooling", "Use Connection Pooling", "boolean", "False", "", "This property enables connection pooling.", "false", "Misc", "true", "", "", "", "", "", "", 
        
        "UseInternalNamesForCustomizations", "Use Internal Names For Customizations", "boolean", "false", "", "A boolean indicating if you would like to use internal names for customizations.", "false", "", "true", "", "", "", "", "", "", 
        
        "User", "User", "String", "", "", "The user of the NetSuite account used to authenticate.", "true", "Authentication", "true", "", "2", "1", "AuthScheme=BASIC", "", "ASTERIABASIC", 
        
        "UserTimezoneOffset", "User Timezone Offset", "String", "", "", "Your user timezone offset as defined in your NetSuite preferences under Home --> Preferences --> Time Zone. Ex: EST.", "false", "", "true", "", "", "", "", "", "", 
        
        "UseSimpleNames", "Use Simple Names", "boolean", "False", "", "Boolean determining if simple names should be used for tables and columns.", "false", "", "true", "", "", "", "", "", "", 
        
        "UseUpserts", "Use Upserts", "boolean", "false", "", "A boolean indicating if you would like to perform an upsert when an insert operation is used.", "false", "", "true", "", "", "", "", "", "", 
        
        "Verbosity", "Verbosity", "String", "1", "", "The verbosity level that determines the amount of detail included in the log file.", "false", "Logging", "true", "", "", "", "", "", "", 
        
        "Version", "Version", "String", "2020_2", "", "The version of the NetSuite API in usage. Defaults to 2020_2.", "false", "Authentication", "true", "", "7", "1", "", "", "", 
        
        "WebServiceHost", "Web Service Host", "String", "", "", "An optional override for the web service host such as webservices.na1.netsuite.com.", "false", "", "true", "", "", "", "", "", "", 
        
        "AutoCache", "Auto Cache", "boolean", "false", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "BatchSize", "Batch Size", "int", "0", "", "", "false", "Misc", "false", "", "", "", "", "", "", 
        
        "BrowsableSchemas", "Browsable Schemas", "String", "", "", "", "false", "Schema", "false", "", "", "", "", "", "", 
        
        "CacheConnection", "Cache Connection", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CacheDriver", "Cache Driver", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CacheLocation", "Cache Location", "String", "%APPDATA%\\ExampleVendor\\NetSuite Data Provider", "", "", "false", "Caching", "false", "", "", "", "", "", "FOLDERSELECTOR", 
        
        "CacheMetadata", "Cache Metadata", "boolean", "false", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CacheTolerance", "Cache Tolerance", "int", "600", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CallbackURL", "Callback URL", "String", "", "", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "ASTERIABASIC", 
        
        "InitiateOAuth", "Initiate OAuth", "String", "REFRESH", "OFF,GETANDREFRESH,REFRESH", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "ASTERIABASIC", 
        
        "Logfile", "Logfile", "String", "", "", "", "false", "Logging", "false", "", "", "", "", "", "FILESELECTOR", 
        
        "MaxLogFileCount", "Max Log File Count", "int", "-1", "", "", "false", "Logging", "false", "", "", "", "Logfile=NotEmpty", "", "", 
        
        "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "", "false", "Logging", "false", "", "", "", "Logfile=NotEmpty", "", "", 
        
        "OAuthExpiresIn", "OAuth Expires In", "String", "", "", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "", 
        
        "OAuthRefreshToken", "OAuth Refresh Token", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "", 
        
        "OAuthSettingsLocation", "OAuth Settings Location", "String", "", "", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "ASTERIABASIC FILESELECTOR", 
        
        "OAuthTokenTimestamp", "OAuth Token Timestamp", "String", "", "", "", "false", "OAuth", "false", "", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "true", "", 
        
        "OAuthVerifier", "OAuth Verifier", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "", 
        
        "Offline", "Offline", "boolean", "false", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "PoolIdleTimeout", "Pool Idle Timeout", "int", "60", "", "", "false", "Misc", "false", "", "", "", "UseConnectionPooling=true", "", "", 
        
        "PoolMaxSize", "Pool Max Size", "int", "100", "", "", "false", "Misc", "false", "", "", "", "UseConnectionPooling=true", "", "", 
        
        "PoolMinSize", "Pool Min Size", "int", "1", "", "", "false", "Misc", "false", "", "", "", "UseConnectionPooling=true", "", "", 
        
        "PoolWaitTime", "Pool Wait Time", "int", "60", "", "", "false", "Misc", "false", "", "", "", "UseConnectionPooling=true", "", "", 
        
        "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "", "false", "Proxy", "false", "", "3", "", "ProxyAutoDetect=false", "", "", 
        
        "ProxyAutoDetect", "Proxy Auto Detect", "boolean", "False", "", "", "false", "Proxy", "false", "", "1", "", "", "", "", 
        
        "ProxyExceptions", "Proxy Exceptions", "String", "", "", "", "false", "Proxy", "false", "", "", "", "ProxyServer=NotEmpty", "", "", 
        
        "ProxyPassword", "Proxy Password", "String", "", "", "", "false", "Proxy", "false", "PASSWORD", "5", "", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "", 
        
        "ProxyPort", "Proxy Port", "int", "80", "", "", "false", "Proxy", "false", "", "6", "", "ProxyServer=NotEmpty", "", "", 
        
        "ProxyServer", "Proxy Server", "String", "", "", "", "false", "Proxy", "false", "", "2", "", "ProxyAutoDetect=false", "", "", 
        
        "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "", "false", "Proxy", "false", "", "7", "", "ProxyServer=NotEmpty", "", "", 
        
        "ProxyUser", "Proxy User", "String", "", "", "", "false", "Proxy", "false", "", "4", "", "ProxyAuthScheme=BASIC,DIGEST,NEGOTIATE,NTLM,PROPRIETARY", "", "", 
        
        "Readonly", "Readonly", "boolean", "false", "", "", "false", "Misc", "false", "", "", "", "", "", "", 
        
        "RTK", "RTK", "String", "", "", "", "false", "Misc", "false", "", "", "", "", "", "", 
        
        "Tables", "Tables", "String", "", "", "", "false", "Schema", "false", "", "", "", "", "", "", 
        
        "Views", "Views", "String", "", "", "", "false", "Schema", "false", "", "", "", "", "", "", 
        
        "AllowLoadLocalInfile", "Allow Load Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "AllowLocalInfile", "Allow Local Infile", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "BooleanAsBit", "Boolean As Bit", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "BooleanColumnSize", "Boolean Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "CacheCommandTimeout", "Cache Command Timeout", "String", "300", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CacheOptions", "Cache Options", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CacheSchema", "Cache Schema", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CacheStatusConnection", "Cache Status Connection", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CacheStatusProvider", "Cache Status Provider", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "CacheTransactionSize", "Cache Transaction Size", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "Charset", "Charset", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "CheckPromptMode", "Check Prompt Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "Class", "Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ClientCulture", "Client Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ConnectTimeout", "Connect Timeout", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "Culture", "Culture", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "Database", "Database", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "DateStringFormat", "Date String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "DateTimeStringFormat", "Date Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "DefaultColumnSize", "Default Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "DefaultDecimalScale", "Default Decimal Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "DefaultTimestampScale", "Default Timestamp Scale", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "DisableTelemetry", "Disable Telemetry", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "Driver", "Driver", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EmptyDateValue", "Empty Date Value", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EnabledScriptTypes", "Enabled Script Types", "String", "", "", "", "false", "Misc", "false", "", "", "99", "", "", "", 
        
        "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EnableMultiThreadSelect", "Enable Multi Thread Select", "boolean", "true", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EncAlgo", "Enc Algo", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EncIV", "Enc IV", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EncKey", "Enc Key", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "EncKeyLen", "Enc Key Len", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "String", "False", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "String", "True", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "HideProperties", "Hide Properties", "String", "", "", "", "false", "Misc", "false", "", "", "", "", "", "", 
        
        "IgnoreTypeErrors", "Ignore Type Errors", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "IgnoreTypes", "Ignore Types", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "IncludeCustomTransactionTables", "Include Custom Transaction Tables", "boolean", "true", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "IncludeParentColumnsOnChild", "Include Parent Columns On Child", "boolean", "true", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "IncludeSynonyms", "Include Synonyms", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "Jar", "Jar", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "JdbcURL", "Jdbc URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "LabelBypass", "Label Bypass", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "LogoutUnknownSessions", "Logout Unknown Sessions", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "LogPrefix", "Log Prefix", "String", "", "", "", "false", "Logging", "false", "", "", "", "", "", "", 
        
        "MaxKeyColumnSize", "Max Key Column Size", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "MaxPrecision", "Max Precision", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "MaxThreads", "Max Threads", "String", "5", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "MinimumDateTime", "Minimum Date Time", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "OAuthEncryptKey", "OAuth Encrypt Key", "String", "", "", "", "false", "OAuth", "false", "SENSITIVE", "", "", "AuthScheme=Auto,OAuth,OAuth2,OAuthJWT,AzureAD", "", "", 
        
        "OAuthTokenLeaseTime", "OAuth Token Lease Time", "int", "0", "", "", "false", "", "false", "", "", "", "", "", "MULTILINE", 
        
        "OdaDriverClass", "Oda Driver Class", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "OdaJndiName", "Oda Jndi Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "OdaPassword", "Oda Password", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", 
        
        "OdaPropertyConfigId", "Oda Property Config Id", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "OdaURL", "Oda URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "OdaUser", "Oda User", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "OEMKey", "OEM Key", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "", 
        
        "PLI", "PLI", "String", "", "", "", "false", "", "false", "SENSITIVE", "", "", "", "", "", 
        
        "PreferredDateFormats", "Preferred Date Formats", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "PreloadDataLocation", "Preload Data Location", "String", "", "", "", "false", "", "false", "", "", "", "", "", "FILESELECTOR", 
        
        "Prompt", "Prompt", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ProviderPermissions", "Provider Permissions", "String", "All", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "PushExactNetsuiteXML", "Push Exact Netsuite XML", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "PWD", "PWD", "String", "", "", "", "false", "", "false", "PASSWORD", "", "", "", "", "", 
        
        "QueryCache", "Query Cache", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "RemarksReporting", "Remarks Reporting", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "ReplicateInterval", "Replicate Interval", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "ReplicateStartDate", "Replicate Start Date", "String", "", "", "", "false", "Caching", "false", "", "", "", "", "", "", 
        
        "ReturnCatalog", "Return Catalog", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ReturnSchema", "Return Schema", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ReturnViewsAsTables", "Return Views As Tables", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "SelectMethod", "Select Method", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "SessionDirectory", "Session Directory", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "SSLCert", "SSL Cert", "String", "", "", "", "false", "", "false", "", "", "", "", "", "MULTILINE", 
        
        "SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "TimeStringFormat", "Time String Format", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "TransactionAsBatch", "Transaction As Batch", "boolean", "false", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "UID", "UID", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "URL", "URL", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "UseAggregatePostfix", "Use Aggregate Postfix", "boolean", "true", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "UseInternalSecurityAPI", "Use Internal Security API", "boolean", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "UserDefinedViews", "User Defined Views", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "Username", "Username", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "UserViewsSchemaName", "User Views Schema Name", "String", "", "", "", "false", "", "false", "", "", "", "", "", "", 
        
        "UseSandbox", "Use Sandbox", "boolean", "false", "", "", "false", "Authentication", "false", "", "1", "1", "", "", "", 
        
        "UseSessions", "Use Sessions", "boolean", "true", "", "", "false", "Authentication", "false", "", "1", "1", "", "", "", 
        
        "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "String", "False", "", "", "false", "", "false", "", "", "", "", "", "" }
// The array length is a multiple of fifteen, so a loop that steps fifteen at a time ends exactly
// at the last entry.
;
  }
}
