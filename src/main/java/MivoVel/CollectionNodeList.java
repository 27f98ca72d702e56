package MivoVel;

/**
 * A node that chains to the next node through setNext and getNext.
 */
public interface CollectionNodeList extends CollectionNode {

    void setNext(CollectionNode listNode);

    CollectionNode getNext();

    void clear();

    /**
     * Returns the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
    @Override
    int size();

    /**
     * Returns the hash code value for this list.
     *
     * @return the hash code value for this list.
     */
    @Override
    int hashCode();
}
