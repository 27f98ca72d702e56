package MivoVel;

/**
 * The name one property table implements for ConnectionPropertyProvider.
 */
interface PropertyMetadataProvider extends ConnectionPropertyProvider {
}
