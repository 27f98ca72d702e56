package MivoVel;

/**
 * Base of the adapters.
 */
class BaseAdapter {
}
