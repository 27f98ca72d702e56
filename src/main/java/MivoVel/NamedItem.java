package MivoVel;

/**
 * An item found by its name.
 */
interface NamedItem {
    String getName();
}
