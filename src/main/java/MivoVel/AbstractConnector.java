package MivoVel;

import java.util.Vector;

/**
 * A component that raises events (status, flags, properties, records, entries, messages) for its
 * owner, with its request, response and error handlers, its request lists and the authorization
 * values it keeps (GoogleProjectId, OAuthAuthorization).
 */
public abstract class AbstractConnector<Q, R, E> {
  protected final Object owner;
  protected final Object settings;
  /** Whether events are raised. */
  protected boolean enabled;
  private String googleProjectId = "";
  private String oauthAuthorization = "";

  protected AbstractConnector(Object owner, Object settings, int flags) {
    this.owner = owner;
    this.settings = settings;
  }

  protected abstract Q createRequestHandler();

  protected abstract R createResponseHandler();

  protected abstract E createErrorHandler();

  protected abstract Vector getPendingRequests();

  protected abstract Vector getReadyRequests();

  protected abstract Vector getFailedRequests();

  /** Reads or writes an authorization value; the base knows none. */
  protected String resolveAuthValue(AuthSource source) throws AuthException {
    throw new AuthException();
  }

  public String getGoogleProjectId() {
    return googleProjectId;
  }

  public void setGoogleProjectId(String value) {
    googleProjectId = value;
  }

  public String getOAuthAuthorization() {
    return oauthAuthorization;
  }

  public void setOAuthAuthorization(String value) {
    oauthAuthorization = value;
  }

  public abstract void relayStatus(String first, String second, String third, String fourth);

  public abstract void relayFlags(int first, int second, boolean[] flags);

  public abstract void relayProperty(String first, String second);

  public abstract void relayRecord(String s1, String s2, String s3, long time, String s4, String s5, String s6, String s7, String s8, boolean flag1, boolean flag2);

  public abstract void relayEntry(int count, String s1, String s2, long time, String s3, String s4, String s5);

  public abstract void relayMessage(String first, String second);
}
