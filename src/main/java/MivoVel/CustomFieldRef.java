package MivoVel;

import java.util.Vector;

/**
 * A custom field value of a record being written: the field's script id and reference type, the
 * reference's internal/external/type id and name, and for a multi-select field one entry per value.
 */
public class CustomFieldRef {
    public String elementName = "";
    public String fieldId = "";
    public String refType = "";
    public String internalId = "";
    public String externalId = "";
    public String typeId = "";
    public String name = "";
    public Vector<CustomFieldRef> values = new Vector<>();
}
