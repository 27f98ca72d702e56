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
  private final ConnectionProperties connection;

  public SessionHandler(ConnectionProperties connection) {
    this.connection = connection;
  }

  /** "cookiename=...;cookievalue=..." for the request, or "" when it does not use sessions. */
  public String acquireSession(ConnectionContext context, ConfigSource source) {
    if (!NetsuiteAuthConfig.shouldUseSessions(connection, source)) {
      return "";
    }
    List<String> free = pool(NetsuiteAuthConfig.buildSessionKey(connection));
    synchronized (free) {
      if (!free.isEmpty()) {
        return free.remove(free.size() - 1);
      }
    }
    ConfigSource params = new ConfigSource();
    StringUtils.copyParams(source, params, true);
    for (ConfigSource row : context.runCollecting(new LoginOperation(), params)) {
      return "cookiename=" + row.get("cookiename") + ";cookievalue=" + row.get("cookievalue");
    }
    throw ErrorFactory.createException("Session", ErrorFactory.SESSION_UNAVAILABLE);
  }

  /** Drops a session NetSuite timed out; the next acquire logs in again. */
  public void renewSession(String session, ConnectionContext context, ConnectionProperties connection, ConfigSource source) {
    pool(NetsuiteAuthConfig.buildSessionKey(connection)).remove(session);
  }

  public void releaseSession(String session, ConnectionContext context, ConnectionProperties connection, ConfigSource source) {
    if (!StringUtils.isEmpty(session) && !"sessionlock".equals(session)) {
      List<String> free = pool(NetsuiteAuthConfig.buildSessionKey(connection));
      synchronized (free) {
        free.add(session);
      }
    }
  }

  /** Logs out every free session of the connection's user. */
  public static void logout(ConnectionProperties connection, ConnectionContext context, ConfigSource source) {
    List<String> free = pool(NetsuiteAuthConfig.buildSessionKey(connection));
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

  private static List<String> pool(String key) {
    synchronized (freeSessions) {
      return freeSessions.computeIfAbsent(key, k -> new ArrayList<String>());
    }
  }
}
