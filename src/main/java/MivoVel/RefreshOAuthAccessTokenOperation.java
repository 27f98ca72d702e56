package MivoVel;

/**
 * OAuth 2.0 refresh grant for OAuthRefreshToken: a row with oauthaccesstoken, oauthrefreshtoken
 * and expiresin.
 */
public class RefreshOAuthAccessTokenOperation extends OAuthOperation {
  @Override
  public void execute(ConnectionContext context) {
    oauth2Token(context, "grant_type=refresh_token&refresh_token=" + encode(value(context, "OAuthRefreshToken")));
  }
}
