package MivoVel;

/**
 * Lists a compiled script as text: each element writes its name.
 */
class Renderer {
    protected final StringBuilder out = new StringBuilder();

    public void writeName(String name) {
        out.append(name).append(' ');
    }

    @Override
    public String toString() {
        return out.toString().trim();
    }
}
