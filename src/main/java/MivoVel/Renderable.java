package MivoVel;

/**
 * A compiled script element: written (run) by a Writer, rendered (listed) by a Renderer.
 */
interface Renderable {
    void write(Writer writer) throws ConnectorException;

    String getName();

    void render(Renderer renderer) throws ConnectorException;
}
