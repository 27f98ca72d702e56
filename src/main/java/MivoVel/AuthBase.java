package MivoVel;

/**
 * The OAuth endpoints and method of a data source. The built-in client credentials stay in their
 * encoded form: the user supplies OAuthClientId and OAuthClientSecret.
 */
public abstract class AuthBase {
  public enum AuthMethod { OAUTH1, OAUTH2 }

  protected String tokenUrl;
  protected String authorizeUrl;
  protected String requestTokenUrl;
  protected String encodedClientId;
  protected String encodedClientSecret;
  protected AuthMethod authMethod;
}
