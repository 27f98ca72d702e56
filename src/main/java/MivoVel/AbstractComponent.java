package MivoVel;

/**
 * Base of the components.
 */
abstract class AbstractComponent {
}
