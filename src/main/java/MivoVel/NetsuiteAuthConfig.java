/*
 * Turns NetSuite connection properties into OAuth endpoints, request column values, service URLs
 * and session decisions. The constructor picks OAuth 1.0 or 2.0 through resolveOAuthVersion and
 * builds account-specific token and authorize URLs. applyProperties copies and normalizes
 * properties into the columns, derives the API version from the "nsversion" column it has just
 * set, and resolves service URLs, caching them back into the properties under underscore-prefixed
 * keys. The static helpers decide session reuse, the session limit and the session cache key, and
 * reject password logins that the configured version no longer allows.
 */
package MivoVel;

public class NetsuiteAuthConfig extends AuthBase {

  /**
   * A constructor.
   *
   * @param properties the properties.
   */
  public NetsuiteAuthConfig(final ConnectionProperties properties) throws ScriptException {
    // Resolved before the URLs are built because the version decides between the OAuth 1.0
    // endpoint set and the 2.0 set.
    String oauthVersion = resolveOAuthVersion((ConfigProperties)properties);
    String accountId = properties.getProperty("AccountId");
    // Account ids become host labels, so they are lowercased and underscores become hyphens, e.g.
    // "123_SB1" becomes "123-sb1".
    if(!StringUtil.isEmpty(accountId))
      accountId = accountId.toLowerCase().replace('_', '-');

    // Without an account id no URLs can be built, so only the auth method is set, falling back to
    // OAuth 1.0.
    if(!StringUtil.isEmpty(accountId)) {
      if(StringUtil.isEqual("1.0", oauthVersion)) {
        tokenUrl = "https://" + accountId + ".restlets.api.netsuite.com/rest/accesstoken";
        authorizeUrl = "https://" + accountId + ".app.netsuite.com/app/login/secure/authorizetoken.nl";
        requestTokenUrl = "https://" + accountId + ".restlets.api.netsuite.com/rest/requesttoken";
        authMethod = AuthMethod.OAUTH1;
      }
      else {
        encodedClientId = "4vefWP6sdzCZrdDVnfpJLym3GYBiPeXXHzsAGKZPIRnBy/EzjEFbOFCjZVNxNDRAfmO44LVhSx9gUClPWkf1w6oxF9Wwb1fm26erS4+h+NQ=";
        encodedClientSecret = "EpULEXG8uG75uhrN5WjIWKWFTYC9lkjxyKQCbUrpy4uCWe2/oViuyGPT7A5UkOngzrCboxoUu86QIq1yOo5krdriB1Urv7ga10lhG6+r+KV=";
        tokenUrl = "https://" + accountId + ".suitetalk.api.netsuite.com/services/rest/auth/oauth2/v1/token";
        authorizeUrl = "https://" + accountId + ".app.netsuite.com/app/login/oauth2/authorize.nl";
        authMethod = AuthMethod.OAUTH2;
      }
    }
    else
      authMethod = AuthMethod.OAUTH1;
  }

  /**
   * Apply properties.
   *
   * @param request the request.
   * @param columns the target values.
   * @param properties connection properties.
   */
  public static void applyProperties(final ConnectionContext request, final ConfigSource columns, final ConnectionProperties properties) throws ScriptException {
    // Generic formatting runs first, so every column set below overrides whatever it produced.
    ColumnAttrFormatter.apply(columns, properties);
    columns.remove("cookiename");
    columns.remove("cookievalue");
    String user = properties.getProperty("user");
    String accountId = properties.getProperty("AccountId");
    // The raw id goes into the "accountid" column, while this lowercased, hyphenated copy is used
    // only for host names.
    String hostAccountId = accountId;
    if(!StringUtil.isEmpty(hostAccountId))
      hostAccountId = hostAccountId.toLowerCase().replace('_', '-');
    columns.set("UseSessions", properties.getProperty("UseSessions"));

    if(!StringUtil.isEmpty(user))
      columns.set("user", user);

    if(!StringUtil.isEmpty(properties.getProperty("password")))
      columns.set("password", properties.getProperty("password"));

    if(!StringUtil.isEmpty(properties.getProperty("TriggerWorkflows")))
      columns.set("triggerworkflows", properties.getProperty("TriggerWorkflows"));

    if(!StringUtil.isEmpty(accountId))
      columns.set("accountid", accountId);

    if(!StringUtil.isEmpty(properties.getProperty("WriteMetadataFiles")))
      columns.set("WriteMetadataFiles", properties.getProperty("WriteMetadataFiles"));

    if(!StringUtil.isEmpty(properties.getProperty("NetsuiteMetadataFolder")))
      columns.set("netsuitemetadatafolder", properties.getProperty("NetsuiteMetadataFolder"));
    else
      columns.set("netsuitemetadatafolder", properties.getDefaultMetadataFolder());

    if(!StringUtil.isEmpty(properties.getProperty("RoleId")))
      columns.set("roleid", properties.getProperty("RoleId"));

    if(!StringUtil.isEmpty(properties.getProperty("oauthaccesstoken")))
      columns.set("tokenid", properties.getProperty("oauthaccesstoken"));

    if(!StringUtil.isEmpty(properties.getProperty("oauthaccesstokensecret")))
      columns.set("tokensecret", properties.getProperty("oauthaccesstokensecret"));

    if(!StringUtil.isEmpty(properties.getProperty("oauthclientid")))
      columns.set("consumerkey", properties.getProperty("oauthclientid"));

    if(!StringUtil.isEmpty(properties.getProperty("oauthclientsecret")))
      columns.set("consumersecret", properties.getProperty("oauthclientsecret"));

    if(!StringUtil.isEmpty(properties.getProperty("Version"))) {
      String version = properties.getProperty("Version");
      // Versions in dotted form are rewritten with underscores, e.g. "2021.1" becomes "2021_1"; a
      // string that starts with a dot is left unchanged.
      if(version.indexOf('.') > 0)
        version = version.replace('.', '_');
      columns.set("nsversion", version); 
    }
    else
      columns.set("nsversion", "2020_2"); 

    // Read after "nsversion" is set, so the 2020_2 default also counts, giving 2020 or later.
    double apiVersion = NetSuiteRequestBuilder.getApiVersion(columns);

    if(!StringUtil.isEmpty(properties.getProperty("ApplicationId")))
      columns.set("applicationid", properties.getProperty("ApplicationId"));

    // A default of 300 is written only when no Timeout property is given.
    if(StringUtil.isEmpty(properties.getProperty("Timeout"))) 
      columns.set("timeout", "300"); 

    if(!StringUtil.isEmpty(properties.getProperty("LogoutUnknownSessions")))
      columns.set("logoutunknownsessions", properties.getProperty("LogoutUnknownSessions"));

    if(!StringUtil.isEmpty(properties.getProperty("CountWarningsAsErrors"))) 
      columns.set("warningAsError", properties.getProperty("CountWarningsAsErrors")); 

    // Checked after CountWarningsAsErrors, so WarningAsError wins when both are set.
    if(!StringUtil.isEmpty(properties.getProperty("WarningAsError")))
      columns.set("warningAsError", properties.getProperty("WarningAsError"));

    if(!StringUtil.isEmpty(properties.getProperty("DisableMandatoryCustomFieldValidation")))
      columns.set("disableMandatoryCustomFieldValidation", properties.getProperty("DisableMandatoryCustomFieldValidation"));

    if(!StringUtil.isEmpty(properties.getProperty("IgnoreReadOnly")))
      columns.set("ignoreReadOnlyFields", properties.getProperty("IgnoreReadOnly"));

    if(!StringUtil.isEmpty(properties.getProperty("UseAggregatePostfix")))
      columns.set("useaggregatepostfix", properties.getProperty("UseAggregatePostfix"));

    // Add the urls to the columns.
    String webServicesUrl = "";
    String restUrl = "";
    String systemUrl = "";

    // With the SuiteQL schema all three URLs stay empty, and those empty values are still written
    // below.
    if(!StringUtil.isEqual(properties.getProperty("schema"), "SuiteQL")) {
      // A test file combined with a version below 2020 selects fixed hosts instead of
      // account-based ones.
      if(!StringUtil.isEmpty(properties.getProperty("HTTPTestFile")) && apiVersion < 2020d) {
        webServicesUrl = "https://na1.webservices.netsuite.com";
        restUrl = "https://na1.rest.netsuite.com";
        systemUrl = "https://na1.system.netsuite.com";
      }
      else {
        if(!StringUtil.isEmpty(properties.getProperty("WebServiceHost"))) {
          webServicesUrl = properties.getProperty("WebServiceHost");
          if(!webServicesUrl.toLowerCase().startsWith("http://") && !webServicesUrl.toLowerCase().startsWith("https://"))
            webServicesUrl = "https://" + webServicesUrl;
          if(webServicesUrl.substring(8).indexOf('/') > -1)
            webServicesUrl = webServicesUrl.substring(0, webServicesUrl.substring(8).indexOf('/') + 8);
        }
        else {
          // URLs cached in the properties by an earlier call are reused.
          if(!StringUtil.isEmpty(properties.getProperty("_webservicesurl"))) {
            webServicesUrl = properties.getProperty("_webservicesurl");
            restUrl = properties.getProperty("_resturl");
            systemUrl = properties.getProperty("_systemurl");
          }

          // If any of the three is missing, all three are rebuilt from the account id, so a
          // partial cache is never mixed with derived values.
          if(StringUtil.isEmpty(webServicesUrl) || StringUtil.isEmpty(restUrl) || StringUtil.isEmpty(systemUrl)) {
            ServiceUrls urls = buildServiceUrls(request, columns, hostAccountId);
            webServicesUrl = urls.webServicesUrl;
            restUrl = urls.restUrl;
            systemUrl = urls.systemUrl;
          }
        }
      }
    }

    columns.set("resturl", restUrl);
    // Each URL is stored both as a column and as an underscore-prefixed property; the property is
    // what the cache check above reads on the next call.
    properties.setProperty("_resturl", restUrl);

    columns.set("systemurl", systemUrl);
    properties.setProperty("_systemurl", systemUrl);

    columns.set("webservicesurl", webServicesUrl);
    properties.setProperty("_webservicesurl", webServicesUrl);
  }

  /**
   * Builds the key under which a session is cached. An explicit SessionFile takes priority, then a
   * digest of user and account, then a digest of access token and account.
   */
  public static String buildSessionKey(final ConnectionProperties properties) {
    String sessionKey = "";
    if(!StringUtil.isEmpty(properties.getProperty("SessionFile")))
      sessionKey = properties.getProperty("SessionFile");
    else {
      if(!StringUtil.isEmpty(properties.getProperty("user")) && !StringUtil.isEmpty(properties.getProperty("AccountId"))) {
        try {
          sessionKey = "netsuitesession_" + StringUtil.digest("jdbc_" + properties.getProperty("user") + "|" + properties.getProperty("AccountId"));
            // "netsuitesession_" takes 16 characters, so at most 34 characters of the digest are
            // kept.
            if(sessionKey.length() > 50)
              sessionKey = sessionKey.substring(0, 50);
        } catch(Exception ignored) {
        }
      } 
      else if(!StringUtil.isEmpty(properties.getProperty("oauthaccesstoken")) && !StringUtil.isEmpty(properties.getProperty("AccountId"))) {
        try {
          sessionKey = "netsuitesession_" + StringUtil.digest("jdbc_" + properties.getProperty("oauthaccesstoken") + "|" + properties.getProperty("AccountId"));
          if(sessionKey.length() > 50)
            sessionKey = sessionKey.substring(0, 50);
        } catch(Exception ignored) {
        }
      }
    }
    // Lowercased so keys that differ only in case map to the same session.
    return sessionKey.toLowerCase();

   }

   /**
    * Use Sessions?
    */
  public static boolean shouldUseSessions(final ConnectionProperties properties, final ConfigSource columns) throws ScriptException {
    // Sessions default to on. They are turned off when there is no password or when an access
    // token is present, and again for API version 2020 or later.
    double apiVersion = 0d;
    boolean useSessions = properties.getBoolean("usesessions", true);
    if(useSessions && (StringUtil.isEmpty(properties.getProperty("password")) || !StringUtil.isEmpty(properties.getProperty("oauthaccesstoken")))) 
      useSessions = false; 

    if(useSessions) { 
      // Without columns the version is parsed from the configuration instead.
      if(columns != null)
        apiVersion = NetSuiteRequestBuilder.getApiVersion(columns);
      else
        apiVersion = NetSuiteRequestBuilder.parseVersionNumber(NetSuiteRequestBuilder.getVersionFromConfig(properties));
      if(apiVersion >= 2020d)
        useSessions = false;
    }
    return(useSessions);
  }

  /**
   * Resolve Max Concurrent Sessions.
   *
   * @param request request.
   * @param properties properties.
   * @param columns columns.
   * @return the number of sessions, at least 1.
   * @throws ScriptException
   */
  public static int resolveMaxConcurrentSessions(final ConnectionContext request, final ConnectionProperties properties, final ConfigSource columns) throws ScriptException {
    // A value of 0 means unset. Only then, and only for a non-SuiteQL schema with token-style
    // credentials on version 2020 or later, is the role's session limit queried.
    int maxSessions = properties.getInt("MaximumConcurrentSessions", 0);
    if(maxSessions == 0 && !StringUtil.isEqual("SuiteQL", properties.getProperty("schema")) && ((StringUtil.isEmpty(properties.getProperty("password")) || !StringUtil.isEmpty(properties.getProperty("oauthaccesstoken")))) && NetSuiteRequestBuilder.getApiVersion(columns) >= 2020d) {
      final UserRoleQuery query = new UserRoleQuery();
      try {
        final RoleInfo roleInfo = query.execute(request, columns);
        // A "BadRole" status keeps 0. Query failures are swallowed, so a lookup error never blocks
        // the connection.
        if(!roleInfo.status.equals("BadRole"))
          maxSessions = roleInfo.sessionLimit;
      } catch(Exception ignored) {
      }
    }
    // Clamped so callers always get at least one session, e.g. an unset limit with a failed lookup
    // gives 1.
    if(maxSessions < 1)
      maxSessions = 1;
    return(maxSessions);
  }


  /**
   * Build Service Urls.
   *
   * @param request request.
   * @param columns columns.
   * @param accountId account id.
   * @return the service urls.
   * @throws ScriptException
   */
  private static ServiceUrls buildServiceUrls(final ConnectionContext request, final ConfigSource columns, final String accountId) throws ScriptException {
    // All three URLs are derived from the normalized account id alone, one host per service.
    final ServiceUrls urls = new ServiceUrls();
    urls.webServicesUrl = "https://" + accountId + ".suitetalk.api.netsuite.com";
    urls.restUrl = "https://" + accountId + ".restlets.api.netsuite.com";
    urls.systemUrl = "https://" + accountId + ".app.netsuite.com";
    return(urls);
  }

  /**
   * Allowed for Password auth?
   *
   * @param properties properties.
   * @throws ScriptException
   */
  public static void checkPasswordAuthAllowed(final ConnectionProperties properties) throws ScriptException {
    // Throws only when the version is 2020.2 or later, a password is set and no access token is
    // present.
    if(NetSuiteRequestBuilder.parseVersionNumber(NetSuiteRequestBuilder.getVersionFromConfig(properties)) >= 2020.2d && StringUtil.isEmpty(properties.getProperty("oauthaccesstoken")) && !StringUtil.isEmpty(properties.getProperty("password"))) {
      throw ErrorFactory.createException("Authentication", "User/password authentication has been discontinued by NetSuite as of the 2020.2 version. Either change the version connection property to a lower value, or switch to OAuth / Token Based Authentication.", new Object[0]);
    }
  }

  /**
   * Resolve OAuth Version.
   *
   * @param properties properties.
   * @return the OAuth version.
   * @throws ScriptException
   */
  public static String resolveOAuthVersion(final ConfigProperties properties) throws ScriptException {
    // An explicit OAuthVersion is kept as given. Otherwise the SuiteTalk schema defaults to 1.0
    // and every other schema to 2.0.
    String version = properties.getProperty("OAuthVersion");
    String schema = properties.getProperty("Schema");

    if(!StringUtil.isEmpty(version)) {
    }
    else {
      if(StringUtil.isEqual(schema, "SuiteTalk"))
        version = "1.0";
      else
        version = "2.0";
    }

    // This check runs before the token override below, so an explicit 2.0 on SuiteTalk fails even
    // when a token pair is present.
    if(StringUtil.isEqual(schema, "SuiteTalk") && StringUtil.isEqual(version, "2.0")) {
      throw new ScriptException("OAuth", "OAuth 2.0 is not available for the SuiteTalk schema");
    }

    // A complete token and secret pair forces 1.0 whatever was configured.
    if(!StringUtil.isEmpty(properties.getProperty("oauthaccesstokensecret")) && !StringUtil.isEmpty(properties.getProperty("oauthaccesstoken")))
      version = "1.0";

    return(version);
  }

  /**
   * Checks a space-separated scope: every word must be "restlets" or "rest_webservices", else an
   * exception names the first bad word. An empty or null scope is returned unchecked.
   */
  public static String validateScope(final String scope) throws ScriptException {
    if (!StringUtil.isEmpty(scope)) {
      final String[] parts = StringUtil.split(scope, " ");
      for (int index = 0; index < parts.length; ++index) {
        if (!StringUtil.isEqual("restlets", parts[index]) && !StringUtil.isEqual("rest_webservices", parts[index])) {
          throw new ScriptException("OAuth", "Incorrect value for scope: " + parts[index] + " . The available values are 'restlets', 'rest_webservices'");
        }
      }
    }
    return scope;
  }
}
