package MivoVel;

import java.util.HashMap;

/**
 * Trades the verifier or code (OAuthVerifier) for an access token: with OAuth 1.0a for the request
 * token OAuthAccessToken/OAuthAccessTokenSecret (row: oauthaccesstoken, oauthaccesstokensecret),
 * with OAuth 2.0 by the authorization code grant (row: oauthaccesstoken, oauthrefreshtoken,
 * expiresin).
 */
public class GetOAuthAccessTokenOperation extends OAuthOperation {
  @Override
  public void execute(ConnectionContext context) {
    NetsuiteAuthConfig auth = auth(context);
    if (auth.authMethod == AuthBase.AuthMethod.OAUTH1) {
      HashMap<String, String> extra = new HashMap<String, String>();
      extra.put("oauth_token", value(context, "OAuthAccessToken"));
      extra.put("oauth_verifier", value(context, "OAuthVerifier"));
      String reply = post(context, auth.tokenUrl, "", oauth1Header(context, auth.tokenUrl, value(context, "OAuthAccessTokenSecret"), extra));
      context.set("oauthaccesstoken", field(reply, "oauth_token"));
      context.set("oauthaccesstokensecret", field(reply, "oauth_token_secret"));
      context.commit();
    } else {
      oauth2Token(context, "grant_type=authorization_code&code=" + encode(value(context, "OAuthVerifier"))
          + "&redirect_uri=" + encode(StringUtils.valueOrDefault(value(context, "CallbackURL"), "oob")));
    }
  }
}
