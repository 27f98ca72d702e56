package MivoVel;

/**
 * A link of a chain.
 */
interface ChainElement {
}
