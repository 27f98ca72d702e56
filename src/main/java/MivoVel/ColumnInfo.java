/*
 * Adds nothing to ColumnDefinition; sitting one level below it, a ColumnInfo is both a
 * ColumnDefinition and a FieldDefinition.
 */
package MivoVel;

import java.util.List;

/**
 * Another name of FieldDefinition; column collections hold this type, so it is assignable to
 * every spelling.
 */
public class ColumnInfo extends ColumnDefinition {
    /**
     * Relies on the superclass chain's no-argument constructors for every field value.
     */
    public ColumnInfo() {
    }

    /**
     * Forwards all twenty-two values in the same order through ColumnDefinition to
     * FieldDefinition.
     */
    public ColumnInfo(int ordinal, String catalogName, String schemaName, String tableName,
            String owner, String name, String description, int sqlType, int precision, int scale,
            int length, int nullable, boolean autoIncrement, boolean readOnly, boolean searchable,
            boolean caseSensitive, boolean signed, boolean writable, boolean hidden,
            String typeName, String defaultValue, List<String> options) {
        super(ordinal, catalogName, schemaName, tableName, owner, name, description, sqlType,
            precision, scale, length, nullable, autoIncrement, readOnly, searchable, caseSensitive,
            signed, writable, hidden, typeName, defaultValue, options);
    }
}
