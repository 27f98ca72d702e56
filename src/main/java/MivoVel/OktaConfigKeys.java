/*
 * Lowercase property-name constants for MFA provider, passcode, identity-provider domain and API
 * token settings.
 */
package MivoVel;

final class OktaConfigKeys {
    public static final String OKTA_MFA_PROVIDER = "oktamfaprovider";

    public static final String MFA_PASSCODE = "mfapasscode";

    public static final String SSO_ID_P_DOMAIN = "ssoidpdomain";

    public static final String OKTA_API_TOKEN = "oktaapitoken";
}
