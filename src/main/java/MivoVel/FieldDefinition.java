/*
 * Stores column metadata given to the full constructor and exposes it through getters, several of
 * them aliases of one field: name, sqlType, description and the searchable flag each answer to two
 * methods. Four option methods share one lookup through ListUtils over the stored list.
 */
package MivoVel;

import java.util.List;

/**
 * Metadata of one table column: JDBC description plus the "name=value" options of the table
 * schema (other:internalcolumnname, other:iscustom, ...). Also spelled ColumnDefinition and
 * ColumnInfo.
 */
public class FieldDefinition implements EndpointInterface {
    /**
     * Stays -1 when the no-argument constructor is used.
     */
    private int ordinal = -1;
    private String catalogName = "";
    private String schemaName = "";
    private String tableName = "";
    private String owner = "";
    /**
     * Public and mutable; getName and getColumnName read it directly, so a later assignment shows
     * through both.
     */
    public String name = "";
    private String description = "";
    /** java.sql.Types code. */
    public int sqlType;
    private int precision;
    private int scale;
    private int length;
    /**
     * An int code rather than a boolean, returned as stored.
     */
    private int nullable;
    private boolean autoIncrement;
    private boolean readOnly;
    /** Usable in a filter only, not in a select list. */
    private boolean searchable;
    private boolean caseSensitive;
    private boolean signed;
    private boolean writable;
    private boolean hidden;
    private String typeName;
    private String defaultValue;
    /**
     * Null after the no-argument constructor; every lookup passes it to ListUtils unchanged.
     */
    private List<String> options;
    /** other:internaltype, kept by SearchRunner when it indexes columns. */
    public String internalType = "";

    /**
     * Leaves each field at its initializer: ordinal -1, text fields empty, typeName, defaultValue
     * and options null, numbers zero, flags false.
     */
    public FieldDefinition() {
    }

    /**
     * The options list is stored as the caller's reference, not copied, so later changes to that
     * list change the lookups.
     */
    public FieldDefinition(int ordinal, String catalogName, String schemaName, String tableName,
            String owner, String name, String description, int sqlType, int precision, int scale,
            int length, int nullable, boolean autoIncrement, boolean readOnly, boolean searchable,
            boolean caseSensitive, boolean signed, boolean writable, boolean hidden,
            String typeName, String defaultValue, List<String> options) {
        this.ordinal = ordinal;
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.owner = owner;
        this.name = name;
        this.description = description;
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
        this.length = length;
        this.nullable = nullable;
        this.autoIncrement = autoIncrement;
        this.readOnly = readOnly;
        this.searchable = searchable;
        this.caseSensitive = caseSensitive;
        this.signed = signed;
        this.writable = writable;
        this.hidden = hidden;
        this.typeName = typeName;
        this.defaultValue = defaultValue;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    public String getColumnName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    /**
     * Reads the same field as getSqlType.
     */
    public int getDataType() {
        return sqlType;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getOwner() {
        return owner;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getLength() {
        return length;
    }

    public int getNullable() {
        return nullable;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Reads description, like getDescription.
     */
    public String getComment() {
        return description;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSearchable() {
        return searchable;
    }

    /**
     * Reads the searchable flag, so isSearchable and isNotSelectable always agree: a searchable
     * column reports itself as not selectable.
     */
    public boolean isNotSelectable() {
        return searchable;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isSigned() {
        return signed;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String findOption(String optionId) {
        // Each of the four lookup methods ends here, so a change to this lookup affects all of
        // them.
        return ListUtils.findOption(options, optionId);
    }

    public String getAttribute(String optionId) {
        return findOption(optionId);
    }

    public String getProperty(String optionId) {
        return findOption(optionId);
    }

    public String internalIdAttr(String optionId) {
        return findOption(optionId);
    }

    @Override
    public String[] getOptions() {
        // The option list as an array, built by ListUtils.
        return ListUtils.toArray(options);
    }
}
