package MivoVel;

/**
 * Holds a set of attributes; attributes is the shared default set that subclasses pass on.
 */
class AttributeHolder {
    static final ConfigSource attributes = new ConfigSource();

    protected final ConfigSource values;

    AttributeHolder(ConfigSource values) {
        this.values = values;
    }
}
