package MivoVel;

/**
 * Lists a compiled script as tags: each element writes its start tag, then its children.
 */
class TagWriter extends Renderer {
    public TagWriter startTag(String name) {
        out.append('<').append(name);
        return this;
    }

    /** Closes the start tag. */
    public TagWriter end() {
        out.append('>');
        return this;
    }
}
