package MivoVel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Runs a compiled script over the named collections it is given. It keeps the stack of elements
 * being written, the item that the innermost call or enum is on, and the items the script yields:
 * a first element yields the item when it is the first of its collection, and everything inside a
 * first element is left out for the other items.
 */
class Writer {
    private final Map<String, ? extends List<?>> collections;
    private final Deque<Renderable> stack = new ArrayDeque<Renderable>();
    private final List<Object> output = new ArrayList<Object>();
    private Object item;
    private int index = -1;
    private int skipped;
    private int position;
    private String failure;

    Writer(Map<String, ? extends List<?>> collections) {
        this.collections = collections;
    }

    /** Writes the script's elements and returns what it yields. */
    public List<Object> run(Node script) throws ConnectorException {
        for (XmlElement child : script.children) {
            Renderable r = ((Node) child).renderable;
            if (r != null) r.write(this);
        }
        return output;
    }

    /** The element where writing first failed, with the error, or null. */
    public String getFailure() {
        return failure;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<?> get(String name) throws ConnectorException {
        List<?> items = name == null ? null : collections.get(name);
        if (items == null) {
            throw new ConnectorException("call", "No collection named [" + name + "] (line " + position + ").");
        }
        return items;
    }

    public void push(Renderable r) {
        stack.push(r);
        if (r instanceof FirstElement) {
            if (index != 0) skipped++;
            else if (skipped == 0) output.add(item);
        }
    }

    public void pop(Renderable r) {
        stack.pop();
        if (r instanceof FirstElement && index != 0) skipped--;
    }

    public void fail(Renderable r, ConnectorException e) {
        if (failure == null) failure = r.getName() + ": " + e.getMessage();
    }

    /** Writes the children of node once for each item, with r on the stack. */
    void each(Renderable r, Node node, List<?> items) throws ConnectorException {
        Object outerItem = item;
        int outerIndex = index;
        push(r);
        try {
            for (index = 0; index < items.size(); index++) {
                item = items.get(index);
                for (XmlElement child : node.children) {
                    Renderable c = ((Node) child).renderable;
                    if (c != null) c.write(this);
                }
            }
        } catch (ConnectorException e) {
            fail(r, e);
            throw e;
        } finally {
            pop(r);
            item = outerItem;
            index = outerIndex;
        }
    }
}
