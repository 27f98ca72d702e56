package MivoVel;

/**
 * An item sorted by its name; the name is also spelled value.
 */
public interface SortableNamedItem extends NamedItem {
    String getValue();

    void setValue(String value);

    default String getName() {
        return getValue();
    }

    default void setName(String name) {
        setValue(name);
    }
}
