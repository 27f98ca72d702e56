package MivoVel;

/**
 * Rebuilds the JSON text of an object or array nested in a record, so that it can be kept as one
 * value. enter/exit follow the brackets and addValue the scalars inside; once the outermost
 * bracket closes again the tracker is complete, and getPath names the property the capture
 * started at ("" when none). A tracker with nothing open
 * is complete too.
 */
public class NestingTracker {
    private final StringBuilder text = new StringBuilder();
    /**
     * The open brackets, innermost last; 'r' is an object that is an element of an array and 'j'
     * the document's root, which is never a value and so never closes here.
     */
    private final StringBuilder open = new StringBuilder();
    private int depth;
    private String path = "";
    private boolean arrayFlag;

    /** In array mode every value is a column in turn and nothing is captured. */
    public void setArrayFlag(boolean arrayFlag) {
        this.arrayFlag = arrayFlag;
    }

    public boolean getArrayFlag() {
        return arrayFlag;
    }

    /** A new row starts at path: anything captured so far is dropped. */
    public void markRow(String path) {
        reset();
        this.path = path;
    }

    public void enterObject(String name) {
        enter(name, '{');
    }

    public void enterArray(String name) {
        enter(name, '[');
    }

    private void enter(String name, char bracket) {
        if (depth == 0) {
            text.setLength(0);
            path = name;
        } else {
            separate(name);
        }
        depth++;
        text.append(bracket);
        open.append(bracket == '{' && "[".equals(name) ? 'r' : depth == 1 && "json".equals(name) ? 'j' : bracket);
    }

    public void exitObject() {
        exit('}');
    }

    public void exitArray() {
        exit(']');
    }

    /**
     * A capture that began at an object inside an array was a record, not a nested value: closing
     * it drops the text. A bracket closed while nothing is open leaves the tracker complete.
     */
    private void exit(char bracket) {
        if (depth > 0 && open.charAt(depth - 1) != 'j') {
            boolean record = open.charAt(--depth) == 'r';
            text.append(bracket);
            open.setLength(depth);
            if (record && depth == 0) {
                reset();
            }
        }
    }

    public boolean isComplete() {
        return depth == 0;
    }

    /** Adds a scalar as written (strings quoted); name is empty for an array element. */
    public void addValue(String name, String value) {
        if (value != null && depth > 0) {
            separate(name);
            text.append(value);
        }
    }

    /** A comma after an earlier member, then the quoted name unless this is an array element. */
    private void separate(String name) {
        char prev = text.charAt(text.length() - 1);
        if (prev != '{' && prev != '[') {
            text.append(',');
        }
        if (!StringUtils.isNullOrEmpty(name) && open.charAt(open.length() - 1) != '[') {
            text.append('"').append(JsonEscaper.escape(name)).append("\":");
        }
    }

    public String getPath() {
        return path;
    }

    /** The captured text, or null when nothing was captured. */
    public String getValue() {
        return text.length() == 0 ? null : text.toString();
    }

    public void reset() {
        text.setLength(0);
        open.setLength(0);
        depth = 0;
        path = "";
    }
}
