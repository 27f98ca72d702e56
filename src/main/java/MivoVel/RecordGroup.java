package MivoVel;

import java.util.Vector;

/**
 * A complex type (or a value node built from one): child elements and attributes in schema order.
 */
public class RecordGroup extends RecordDefinition {
    public Vector<RecordDefinition> elements = new Vector<RecordDefinition>();
    public Vector<RecordDefinition> attributes = new Vector<RecordDefinition>();
}
