/*
 * Resolves its tag name once, at construction, from the accepted spellings. When written, it hands
 * the collection named by op to the writer's each loop. When rendered, a TagWriter gets a start
 * tag followed by each child's rendering, and any other renderer gets only the name.
 */
package MivoVel;

/**
 * The call keyword: runs its children once for each item of the collection named by its op
 * attribute, which the Writer was given.
 */
class CallElement implements Renderable {
    static final NameResolver NAMES = new NameResolver("call", "rsb:call", "api:call", "arc:call");

    final Node element;
    private final String name;

    CallElement(Node element) throws ParseException {
        this(element, NAMES);
    }

    CallElement(Node element, NameResolver names) throws ParseException {
        this.element = element;
        // Throws ParseException here if the element's name matches none of the resolver's names.
        this.name = names.resolve(element);
    }

    @Override
    public void write(Writer writer) throws ConnectorException {
        // The position is set before each runs, so the writer holds this element's position during
        // the loop.
        writer.setPosition(element.position);
        writer.each(this, element, writer.get(element.attributes.get("op")));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void render(Renderer renderer) throws ConnectorException {
        if (!(renderer instanceof TagWriter)) {
            renderer.writeName(name);
            return;
        }
        ((TagWriter) renderer).startTag(name).end();
        for (XmlElement child : element.children) {
            // This cast assumes that every child is a Node. Children with no renderable are
            // skipped.
            Renderable r = ((Node) child).renderable;
            if (r != null) r.render(renderer);
        }
    }
}
