package MivoVel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A simple type restricted to a base type, with its enumeration values (e.g. RecordType,
 * SearchDate) and facets such as maxLength, which stay null until the first one is read.
 */
public class SimpleDefinition extends RecordDefinition {
    public Vector<String> enumerations = new Vector<String>();
    public Hashtable<String, String> facets = null;
}
