package MivoVel;

/**
 * A node of a collection that counts its elements.
 */
interface CollectionNode {
    int size();
}
