package MivoVel;

import java.util.Vector;

/**
 * This class implements an event relay.
 *
 */
public class NetsuiteEventRelay extends AbstractConnector<RequestHandler, ResponseHandler, ErrorHandler> {

  private Vector pendingRequests = new Vector();
  private Vector readyRequests = new Vector();
  private Vector failedRequests = new Vector();
  private LogListener listener = null;

  /**
   * Create the connector.
   *
   * @param owner the owner; used as listener when it is a LogListener.
   * @param settings the second source object.
   */
  public NetsuiteEventRelay(final Object owner, final Object settings) {
    // Relays connector events to the owner when the owner is a LogListener. Otherwise every relay
    // call is dropped.
    super(owner, settings, 0);
    if(owner instanceof LogListener)
      listener = (LogListener)owner;
    // The relay is enabled as soon as it is built.
    enabled = true;
  }

  /**
   * Create the request handler.
   *
   */
  @Override
  protected RequestHandler createRequestHandler() { 
    return(new RequestHandler()); 
  }

  /**
   * Create the response handler.
   *
   */
  @Override
  protected ResponseHandler createResponseHandler() {
    return(new ResponseHandler());
  }

  /**
   * Create the error handler.
   *
   */
  @Override
  protected ErrorHandler createErrorHandler() {
    return(new ErrorHandler());
  }

  /**
   * Get pending requests.
   *
   */
  @Override
  protected Vector getPendingRequests() {
    // The request lists are recreated if they were cleared to null, so callers never get null.
    if(pendingRequests == null)
      pendingRequests = new Vector();
    return(pendingRequests);
  }

  /**
   * Get ready requests.
   *
   */
  @Override
  protected Vector getReadyRequests() {
    if(readyRequests == null)
      readyRequests = new Vector();
    return(readyRequests);
  }

  /**
   * Get failed requests.
   *
   */
  @Override
  protected Vector getFailedRequests() {
    if(failedRequests == null)
      failedRequests = new Vector();
    return(failedRequests);
  }

  /**
   * Resolve authorization.
   *
   * @param source the auth source.
   * @return the value read, or an empty string after a write.
   */
  @Override
  protected String resolveAuthValue(final AuthSource source) throws AuthException {
    // Handles GoogleProjectId and OAuthAuthorization here and passes any other name to the base
    // class.
    if(source.isNamed("GoogleProjectId")) {
      if(source.isGet())
        return(getGoogleProjectId());
      else
        setGoogleProjectId(source.getValue());
    }
    else if(source.isNamed("OAuthAuthorization")) {
      if(source.isGet())
        return(getOAuthAuthorization());
      else
        setOAuthAuthorization(source.getValue());
    }
    else
      return(super.resolveAuthValue(source));
    // Reached only after a write, which returns an empty string.
    return("");
  }

  /**
   * Relay status.
   */
  @Override
  public void relayStatus(final String first, final String second, final String third, final String fourth) {
    if(listener != null)
      listener.onStatus(first, second, third, fourth);
  }

  /**
   * Relay flags.
   */
  @Override
  public void relayFlags(final int first, final int second, final boolean[] flags) {
    if(listener != null)
      listener.onFlags(first, second, flags);
  }

  /**
   * Relay a property.
   */
  @Override
  public void relayProperty(final String first, final String second) {
    if(listener != null)
      listener.onProperty(first, second);
  }

  /**
   * Relay a record.
   */
  @Override
  public void relayRecord(final String s1, final String s2, final String s3, final long time, final String s4, final String s5, final String s6, final String s7, final String s8, final boolean flag1, final boolean flag2) {
    if(listener != null)
      listener.onRecord(s1, s2, s3, time, s4, s5, s6, s7, s8, flag1, flag2);
  }

  /**
   * Relay an entry.
   */
  @Override
  public void relayEntry(final int count, final String s1, final String s2, final long time, final String s3, final String s4, final String s5) {
    if(listener != null)
      listener.onEntry(count, s1, s2, time, s3, s4, s5);
  }

  /**
   * Relay a message.
   */
  @Override
  public void relayMessage(final String first, final String second) {
    if(listener != null)
      listener.onMessage(first, second);
  }

}
