/*
 * Holds the connector's English error texts as constants and maps each one to a Japanese text, so
 * one shared instance can act as the translator for LocaleSetup. The constants are both the
 * English wording and the keys of the table. The static format and createError helpers hand that
 * instance to LocaleSetup. translate gives back the Japanese text only for the Japanese locale
 * key, and the English text otherwise.
 */
package MivoVel;

import java.util.Hashtable;

public class ErrorMessages implements Translator {

	protected ErrorMessages() {
		TRANSLATIONS = new Hashtable<String, String>();
		TRANSLATIONS.put(TIMEOUT_MESSAGE, "タイムアウトしました。再度試してください。");
		TRANSLATIONS.put(VERIFIER_REQUIRED_MESSAGE, "このメソッドを呼び出す前にVerifierプロパティを設定する必要があります。");
		TRANSLATIONS.put(UNKNOWN_SIGNATURE_METHOD_MESSAGE, "不明な署名方法。");
		TRANSLATIONS.put(CRYPTO_UNAVAILABLE_MESSAGE,
				"暗号パッケージは利用不可能です。HMACを計算できません。。");
		TRANSLATIONS.put(SIGNATURE_REQUIRED_MESSAGE,
				"oauth_signatureを指定する必要があります。");
		TRANSLATIONS.put(SIGNATURE_SET_FAILED_MESSAGE,
				"oauth_signatureを設定できません。");
		TRANSLATIONS.put(ACCESS_TOKEN_URL_MISSING_MESSAGE,
				"アクセストークンURLは指定されていません。");
		TRANSLATIONS.put(CLIENT_ID_MISSING_MESSAGE,
				"ClientIdプロパティにクライアントIDは指定されていません。");
		TRANSLATIONS.put(CLIENT_SECRET_MISSING_MESSAGE,
				"ClientSecretプロパティにクライアントコードは指定されていません。");
		TRANSLATIONS.put(INVALID_GRANT_TYPE_MESSAGE, "\u7121\u52b9\u306a\u627f\u8a8d\u8a31\u53ef\u30bf\u30a4\u30d7\u3002");
		TRANSLATIONS.put(REFRESH_TOKEN_MISSING_MESSAGE,
				"アクセストークンを更新するにはRefreshTokenが必要です。");
		TRANSLATIONS.put(REQUEST_TOKEN_URL_MISSING_MESSAGE,
				"リクエストトークンURLは指定されていません。");
		TRANSLATIONS.put(AUTHORIZATION_URL_MISSING_MESSAGE,
				"承認URLは指定されていません。");
		TRANSLATIONS.put(TOKEN_MISSING_MESSAGE,
				"Tokenプロパティにトークンは指定されていません。");
		TRANSLATIONS.put(INVALID_URL_MESSAGE, "無効なURL。");
		TRANSLATIONS.put(INVALID_CALLBACK_URL_MESSAGE,
				"無効なCallbackURL '{0}'。プロトコルスキームを指定する必要があります。");
		TRANSLATIONS.put(UNKNOWN_JWT_ALGORITHM_MESSAGE, "不明なJWT署名アルゴリズム。");
		TRANSLATIONS
				.put(JWT_ISSUER_SCOPE_AUDIENCE_MISSING_MESSAGE,
						"OAuth JWT Issuer、OAuth JWT Scope、OAuth JWT Audienceプロパティを指定する必要があります。");
		TRANSLATIONS
				.put(JWT_STORE_PROPERTIES_MISSING_MESSAGE,
						"OAuth JWT Store Path、OAuth JWT Store Password、OAuth JWT Scopeプロパティを指定する必要があります。");
		TRANSLATIONS.put(INVALID_URL_MESSAGE, "無効なURL。");
		TRANSLATIONS.put(RSA_SHA1_SIGNATURE_MISSING_MESSAGE,
				"RSA-SHA1 oauth_signatureを指定する必要があります。");
		// This constant has the same English text as SIGNATURE_SET_FAILED_MESSAGE, so both share
		// one table key, and this put replaces the text stored for that key above.
		TRANSLATIONS.put(SIGNATURE_SET_ERROR_MESSAGE,
				"OAuth署名を設定できません。");
		TRANSLATIONS.put(AUTHORIZATION_CODE_MISSING_MESSAGE,
				"No AuthorizationCode specified.");
		TRANSLATIONS.put(DISPLAY_REQUIRED_MESSAGE,
				"The DISPLAY environment is need for OAuth process.");
	}

	/**
	 * Its null initializer runs before the constructor body despite its position, so the table
	 * built in the constructor is the one kept; Hashtable refuses null keys and null values.
	 */
	private Hashtable<String, String> TRANSLATIONS = null;

	@Override
	public String translate(String key, String defaultValue) {
		String value = defaultValue;
		// key must be non-null, since equals is called on it.
		if (key.equals(LocaleSetup.JAPANESE)) {
			// For the Japanese locale, a null defaultValue makes Hashtable.get throw a
			// NullPointerException.
			String translated = TRANSLATIONS.get(defaultValue);
			if (!StringUtils.isNullOrEmpty(translated)) {
				value = translated;
			}
		}
		return value;
	}

	/**
	 * Delegates to LocaleSetup with the shared instance as translator; token and params are passed
	 * on unchanged.
	 */
	public static String format(String token, Object... params) {
		return LocaleSetup.format(INSTANCE, token, params);
	}

	/**
	 * The failure's message, translated.
	 */
	public static String format(Throwable error) {
		// If getMessage gives nothing usable, the toString text is used as the token instead, and
		// no params are passed.
		return format(StringUtils.valueOrDefault(error.getMessage(), error.toString()));
	}

	public static ConnectorException createError(String token,
			String defaultMessage, Object... params) {
		// Same delegation as format, so the exception text can go through this instance's
		// translate.
		return LocaleSetup.createException(INSTANCE, token, defaultMessage, params);

	}

	/**
	 * Constants with no put in the constructor, such as TOKEN_INFO_RETRIEVAL_FAILED_MESSAGE and
	 * CLIENT_CREDENTIALS_MISSING_MESSAGE, have no table entry and so always come back in English.
	 */
	public static final String TIMEOUT_MESSAGE = "Timeout. Please try again.";
	public static final String VERIFIER_REQUIRED_MESSAGE = "The verifier property must be set before calling this method.";
	public static final String UNKNOWN_SIGNATURE_METHOD_MESSAGE = "Unknown signature method.";
	public static final String CRYPTO_UNAVAILABLE_MESSAGE = "Cryptographic packages not available, unable to compute HMAC.";
	public static final String SIGNATURE_REQUIRED_MESSAGE = "oauth signature must be specified.";
	public static final String SIGNATURE_SET_FAILED_MESSAGE = "Unable to set the oauth signature.";
	public static final String ACCESS_TOKEN_URL_MISSING_MESSAGE = "No access token URL specified.";
	public static final String CLIENT_ID_MISSING_MESSAGE = "No client Id specified in ClientId property.";
	public static final String CLIENT_SECRET_MISSING_MESSAGE = "No client secret specified in ClientSecret property.";
	public static final String AUTHORIZATION_CODE_MISSING_MESSAGE = "No AuthorizationCode specified.";
	public static final String INVALID_GRANT_TYPE_MESSAGE = "Invalid authorization grant type.";
	public static final String REFRESH_TOKEN_MISSING_MESSAGE = "RefreshToken is required to refresh the access token.";
	public static final String REQUEST_TOKEN_URL_MISSING_MESSAGE = "No request token URL specified.";
	public static final String AUTHORIZATION_URL_MISSING_MESSAGE = "No authorization URL specified.";
	public static final String TOKEN_MISSING_MESSAGE = "No token specified in Token property.";
	public static final String INVALID_URL_MESSAGE = "Invalid URL.";
	public static final String INVALID_STATE_URL_MESSAGE = "Invalid URL. When using oauth.cdata.com, the state parameter must be specified as the actual callback and must be a localhost address.";
	/**
	 * The Japanese text keeps the same '{0}' placeholder, so one argument fills either version.
	 */
	public static final String INVALID_CALLBACK_URL_MESSAGE = "Invalid CallbackURL '{0}'. Protocol scheme must be specified.";
	public static final String UNKNOWN_JWT_ALGORITHM_MESSAGE = "Unknown JWT signature algorithm.";
	public static final String JWT_ISSUER_SCOPE_AUDIENCE_MISSING_MESSAGE = "The OAuth JWT Issuer, OAuth JWT Scope, OAuth JWT Audience properties must be specified.";
	public static final String JWT_STORE_PROPERTIES_MISSING_MESSAGE = "The OAuth JWT Store Path, OAuth JWT Store Password, OAuth JWT Scope properties must be specified.";
	public static final String RSA_SHA1_SIGNATURE_MISSING_MESSAGE = "The RSA-SHA1 oauth signature must be specified.";
	public static final String SIGNATURE_SET_ERROR_MESSAGE = "Unable to set the oauth signature.";
	public static final String TOKEN_INFO_RETRIEVAL_FAILED_MESSAGE = "Failed to retrieve OAuth token information.";
	public static final String REQUEST_TOKEN_URL_REQUIRED_V1_MESSAGE = "The OAuthRequestTokenURL must be specified when using OAuth version 1.0.";
	public static final String ACCESS_TOKEN_URL_REQUIRED_MESSAGE = "The OAuthAccessTokenURL must be specified.";
	public static final String CLIENT_CREDENTIALS_MISSING_MESSAGE = "The OAuthClientId and OAuthClientSecret values must be specified.";
	public static final String DISPLAY_REQUIRED_MESSAGE = "The DISPLAY environment is need for OAuth process.";

	/**
	 * Shared translator for the static helpers, built once when the class is initialized.
	 */
	public static ErrorMessages INSTANCE = new ErrorMessages();

}
