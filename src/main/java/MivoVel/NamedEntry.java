package MivoVel;

/**
 * A record sorted under a name, e.g. its internal id.
 */
public class NamedEntry implements SortableNamedItem {
    private String name;
    public ConfigSource record;

    public NamedEntry(String name, ConfigSource record) {
        this.name = name;
        this.record = record;
    }

    @Override
    public String getValue() {
        return name;
    }

    @Override
    public void setValue(String value) {
        this.name = value;
    }
}
