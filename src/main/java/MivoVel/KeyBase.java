package MivoVel;

/**
 * Base of the key classes.
 */
class KeyBase {
}
