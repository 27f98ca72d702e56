package MivoVel;

import java.util.Collections;

/**
 * The URL where the user grants access (url). With OAuth 1.0a it first asks for a request token,
 * which the row also holds (oauthaccesstoken, oauthaccesstokensecret) for the access step.
 */
public class GetOAuthAuthorizationUrlOperation extends OAuthOperation {
  @Override
  public void execute(ConnectionContext context) {
    NetsuiteAuthConfig auth = auth(context);
    String callback = StringUtils.valueOrDefault(value(context, "CallbackURL"), "oob");
    if (auth.authMethod == AuthBase.AuthMethod.OAUTH1) {
      String reply = post(context, auth.requestTokenUrl, "", oauth1Header(context, auth.requestTokenUrl, "",
          Collections.singletonMap("oauth_callback", callback)));
      String token = field(reply, "oauth_token");
      context.set("url", auth.authorizeUrl + "?oauth_token=" + encode(token));
      context.set("oauthaccesstoken", token);
      context.set("oauthaccesstokensecret", field(reply, "oauth_token_secret"));
    } else {
      context.set("url", auth.authorizeUrl + "?response_type=code&client_id=" + encode(value(context, "OAuthClientId"))
          + "&redirect_uri=" + encode(callback) + "&scope=" + encode(StringUtils.valueOrDefault(value(context, "Scope"), "rest_webservices"))
          + "&state=" + encode(StringUtils.valueOrDefault(value(context, "State"), Long.toHexString(System.nanoTime()))));
    }
    context.commit();
  }
}
