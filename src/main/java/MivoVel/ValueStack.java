package MivoVel;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Collects the values of records as a reader walks a document. While open, values go into the
 * current entry, a Vector whose slots follow one name-to-position map shared by all entries (a
 * repeated name makes its slot a Vector). open and close nest; each close queues the entry when
 * it holds a value or was opened inside an open one (a record of a list, even if empty).
 */
public class ValueStack {
    private HashMap<String, Integer> names = new HashMap<String, Integer>();
    private Vector<Object> current = new Vector<Object>();
    private final LinkedList<Vector<Object>> pending = new LinkedList<Vector<Object>>();
    private String path;
    private int opened;
    private boolean started;
    private int last = -1;

    public void reset() {
        names = new HashMap<String, Integer>();
        current = new Vector<Object>();
        pending.clear();
        path = null;
        opened = 0;
        started = false;
        last = -1;
    }

    public boolean isOpen() {
        return opened > 0;
    }

    public void open(String path) {
        this.path = path;
        started |= opened++ > 0;
    }

    public void close() {
        opened = Math.max(opened - 1, 0);
        if (last >= 0 || started) {
            pending.add(current);
        }
        started = false;
        current = new Vector<Object>();
        last = -1;
    }

    public String getPath() {
        return path;
    }

    public boolean hasPending() {
        return !pending.isEmpty();
    }

    /** The oldest queued entry. */
    public Object popEntry() {
        return pending.removeFirst();
    }

    public HashMap<String, Integer> getValues() {
        return names;
    }

    public void setColumnIndexes(HashMap<String, Integer> indexes) {
        names = new HashMap<String, Integer>(indexes);
    }

    /**
     * Adds a value named by its path below the open path ("/json/items/id" under "/json/items"
     * is "id"). A null path or value adds nothing.
     */
    public void add(String path, String text) {
        if (path != null) {
            String name = this.path != null && path.startsWith(this.path + "/") ? path.substring(this.path.length() + 1) : path;
            addNamed(path, name, text);
        }
    }

    @SuppressWarnings("unchecked")
    public void addNamed(String path, String name, String text) {
        if (text == null) {
            return;
        }
        Integer index = names.get(name);
        if (index == null) {
            index = names.size();
            names.put(name, index);
        }
        current.setSize(Math.max(current.size(), index + 1));
        Object slot = current.get(index);
        if (slot instanceof Vector) {
            ((Vector<String>) slot).add(text);
        } else if (slot != null) {
            Vector<String> values = new Vector<String>();
            values.add((String) slot);
            values.add(text);
            current.set(index, values);
        } else {
            current.set(index, text);
        }
        last = index;
    }

    /** Replaces the value added last. */
    @SuppressWarnings("unchecked")
    public void setTextValue(String value) {
        if (last >= 0) {
            Object slot = current.get(last);
            if (slot instanceof Vector) {
                Vector<String> values = (Vector<String>) slot;
                values.set(values.size() - 1, value);
            } else {
                current.set(last, value);
            }
        }
    }

    public void setStringValue(String value) {
        setTextValue(value);
    }

    public void setBooleanValue(boolean value) {
        setTextValue(String.valueOf(value));
    }

    public void setIntValue(int value) {
        setTextValue(String.valueOf(value));
    }

    public void setNumberValue(int value) {
        setIntValue(value);
    }

    public void setIndexValue(int value) {
        setIntValue(value);
    }

    public void setCharValue(char value) {
        setTextValue(String.valueOf(value));
    }
}
