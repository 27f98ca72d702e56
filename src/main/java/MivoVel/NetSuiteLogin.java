package MivoVel;

/**
 * Opens and closes a connection's link to NetSuite. Logging in checks the credentials with a
 * getServerTime request: with sessions (API versions before 2020) the session handler logs in
 * first; with tokens every request is signed.
 */
public class NetSuiteLogin extends NetSuiteRequestBuilder {
  public static void login(ConnectionProperties connection) {
    NetSuiteLogin login = new NetSuiteLogin();
    ConnectionContext context = context(connection);
    OAuthOperation.initiate(context);
    // SuiteQL keeps no session: each of its requests carries the token.
    if ("SuiteQL".equalsIgnoreCase(connection.getProperty("Schema"))) {
      return;
    }
    login.initialize(context);
    login.executeRequest(new GetServerTimeOperation(), context, login.requestParams, null);
  }

  /** Logs out the sessions the connection's user holds. */
  public static void logout(ConnectionProperties connection) {
    if ("SuiteQL".equalsIgnoreCase(connection.getProperty("Schema"))) {
      return;
    }
    NetSuiteLogin login = new NetSuiteLogin();
    ConnectionContext context = context(connection);
    login.configure(context, false);
    SessionHandler.logout(connection, context, login.requestParams);
  }

  private static ConnectionContext context(ConnectionProperties connection) {
    ConnectionContext context = new ConnectionContext(new ConfigSource());
    context.setObject("connection", connection);
    return context;
  }
}
