package MivoVel;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base of the event-driven readers: path helpers and the failure an event handler recorded.
 * Paths look like "/json/items"; "*" in a path step matches any one step.
 */
public abstract class StreamHandlerBase {
    public static final String WILDCARD = "*";

    public final int jsonFormat = 0;

    public final int ldjsonFormat = 1;

    protected String charset = "UTF-8";

    /** Set by an event handler, which cannot throw; reset() throws it. */
    protected Exception error;

    /** Whether column names taken from maps are lower-cased. */
    protected boolean lowerCaseNames = false;

    /** Starts the handling of a new piece of input. */
    protected void begin() {
        error = null;
    }

    /** Ends the handling of the input so far, throwing the failure an event handler recorded. */
    protected void reset() throws ConnectorException {
        Exception e = error;
        error = null;
        if (e instanceof ConnectorException) {
            throw (ConnectorException) e;
        }
        if (e != null) {
            throw new ConnectorException("500", StringUtils.getMessage(e), e);
        }
    }

    /** "json/items/" and "/json/items" both give "/json/items". */
    protected String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        path = path.trim();
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** A copy keyed by normalized paths, the mapped names lower-cased when lower is set. */
    protected Hashtable normalizeMap(Hashtable map, boolean lower) {
        if (map == null) {
            return null;
        }
        Hashtable result = new Hashtable();
        for (Enumeration keys = map.keys(); keys.hasMoreElements(); ) {
            String key = (String) keys.nextElement();
            String name = (String) map.get(key);
            result.put(normalizePath(key), lower ? name.toLowerCase() : name);
        }
        return result;
    }

    /** Whether the path has exactly the steps of the pattern, "*" matching any step. */
    protected boolean matchesWildcard(String path, String pattern) {
        return path.split("/").length == pattern.split("/").length && StringUtils.matchesPath(pattern, path);
    }

    /** Whether the bracket at level is an object inside an array: one record of a list. */
    protected boolean isRowStart(JsonTokenizer parser, int level) {
        return representsRow(parser, level) && "{".equals(parser.getNameAt(level));
    }

    /** Whether the bracket at level is an element of an array. */
    protected boolean representsRow(JsonTokenizer parser, int level) {
        return level > 0 && "[".equals(parser.getNameAt(level - 1));
    }
}
