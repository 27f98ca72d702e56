package MivoVel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Items looked up by position or by name (ignoring case). Subclasses say which text is the name,
 * how items sort and what the lookup errors read.
 */
public abstract class NamedList<T> implements Comparator<T> {
    protected List<T> items;

    public NamedList(T[] items) {
        this.items = new ArrayList<T>(Arrays.asList(items));
    }

    public NamedList(T item) {
        this.items = new ArrayList<T>();
        this.items.add(item);
    }

    public int size() {
        return items.size();
    }

    public T itemAt(int index) throws ConnectorException {
        if (index < 0 || index >= items.size()) throwIndexError(index);
        return items.get(index);
    }

    /**
     * The first item whose name equals name, ignoring case.
     */
    public T itemNamed(String name) throws ConnectorException {
        for (T item : items) {
            if (name != null && name.equalsIgnoreCase(getKey(item))) return item;
        }
        throwNameError(name);
        return null;
    }

    /** Whether an item has the name, ignoring case. */
    public boolean contains(String name) {
        for (T item : items) {
            if (name != null && name.equalsIgnoreCase(getKey(item))) return true;
        }
        return false;
    }

    public boolean containsColumn(String name) {
        return contains(name);
    }

    protected abstract String getKey(T item);

    /**
     * The part of the item named by key; the name by default.
     */
    protected String getKeyPart(T item, String key) {
        return getKey(item);
    }

    /**
     * Null sorts first; other values compare ignoring case.
     */
    protected int compareStrings(String a, String b) {
        if (a == null) return b == null ? 0 : -1;
        return b == null ? 1 : a.compareToIgnoreCase(b);
    }

    /**
     * Without a pattern every item matches; otherwise the item's caption part must equal it,
     * ignoring case. The filter code is for subclasses.
     */
    protected boolean matchesFilter(T item, int filter, String caption, String pattern) {
        return pattern == null || pattern.length() == 0 || pattern.equalsIgnoreCase(getKeyPart(item, caption));
    }

    protected void throwIndexError(int index) throws ConnectorException {
        throw new ConnectorException("SqlException", "Invalid index [" + index + "].");
    }

    protected void throwNameError(String name) throws ConnectorException {
        throw new ConnectorException("SqlException", "Invalid name '" + name + "'.");
    }

    public abstract String getProperty(int index, String name) throws ConnectorException;

    public abstract String getProperty(String itemName, String name) throws ConnectorException;

    public abstract String[] getOptions(int index, String name) throws ConnectorException;

    public abstract String[] getOptions(String itemName) throws ConnectorException;
}
