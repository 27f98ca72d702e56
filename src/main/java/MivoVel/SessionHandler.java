package MivoVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The logged-in SOAP sessions of API versions before 2020 with UseSessions: a pool per user and
 * account, each session a cookie that requests carry. A request takes a free session, or logs in
 * for a new one, and gives it back when done; a timed-out session is dropped and replaced.
 */
public class SessionHandler {
  private static final Hashtable<String, List<String>> freeSessions = new Hashtable<String, List<String>>();
  private static final java.util.Set<String> expired = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
  private final ConnectionProperties connection;

  public SessionHandler(ConnectionProperties connection) {
    this.connection = connection;
  }

  /** "cookiename=...;cookievalue=..." for the request, or "" when it does not use sessions. */
  public String acquireSession(ConnectionContext context, ConfigSource source) {
    if (!NetsuiteAuthConfig.shouldUseSessions(connection, source)) {
      return "";
    }
    List<String> free = pool(connection);
    synchronized (free) {
      if (!free.isEmpty()) {
        return free.remove(free.size() - 1);
      }
    }
    // The request's own parameters may have lost the password to an earlier attempt.
    ConfigSource params = new ConfigSource();
    StringUtils.copyParams(source, params, true);
    NetsuiteAuthConfig.applyProperties(context, params, connection);
    for (ConfigSource row : context.runCollecting(new LoginOperation(), params)) {
      return "cookiename=" + row.get("cookiename") + ";cookievalue=" + row.get("cookievalue");
    }
    throw ErrorFactory.createException("Session", ErrorFactory.SESSION_UNAVAILABLE);
  }

  /** Drops a session NetSuite timed out, so that it is not given back; the next acquire logs in again. */
  public void renewSession(String session, ConnectionContext context, ConnectionProperties connection, ConfigSource source) {
    expired.add(session);
  }

  public void releaseSession(String session, ConnectionContext context, ConnectionProperties connection, ConfigSource source) {
    if (!StringUtils.isEmpty(session) && !"sessionlock".equals(session) && !expired.remove(session)) {
      List<String> free = pool(connection);
      synchronized (free) {
        free.add(session);
      }
    }
  }

  /** Logs out every free session of the connection's user. */
  public static void logout(ConnectionProperties connection, ConnectionContext context, ConfigSource source) {
    List<String> free = pool(connection);
    List<String> sessions;
    synchronized (free) {
      sessions = new ArrayList<String>(free);
      free.clear();
    }
    for (String session : sessions) {
      ConfigSource params = new ConfigSource();
      StringUtils.copyParams(source, params, true);
      NetSuiteRequestBuilder.applyUrlParams(session, params);
      context.execute(new LogoutOperation(), params);
    }
  }

  /** The sessions of one user, account and password. */
  private static List<String> pool(ConnectionProperties connection) {
    String key = NetsuiteAuthConfig.buildSessionKey(connection) + "|" + connection.getProperty("password");
    synchronized (freeSessions) {
      return freeSessions.computeIfAbsent(key, k -> new ArrayList<String>());
    }
  }
}
