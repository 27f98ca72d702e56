package MivoVel;

/**
 * Support facts of the product; ProviderMetadata has none to give.
 */
public class SupportInfo {
}
