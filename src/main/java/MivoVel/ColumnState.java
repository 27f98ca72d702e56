package MivoVel;

import java.util.Hashtable;

/**
 * Columns of the records being written, split by partitionFields into standard columns, custom
 * fields and custom list fields, as parallel name/index/definition arrays.
 */
public class ColumnState {
    public Hashtable<String, FieldDefinition> standardColumns = new Hashtable<>();
    public String[] columnNames;
    public Integer[] columnIndexes;
    public FieldDefinition[] columnDefinitions;
    public InternalColumnRef[] columnRefs;
    public FieldDefinition[] customFields;
    public String[] listFieldNames;
    public Integer[] listFieldIndexes;
    public FieldDefinition[] listFields;
}
