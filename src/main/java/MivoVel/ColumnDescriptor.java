/*
 * Describes one result column: the constructor copies the names, type data and flags into final
 * fields, and a metadata reference can be set afterwards. Each boolean query tests one bit of
 * flags, and getMappedType combines two of those queries with typeCode to pick the code it
 * reports.
 */
package MivoVel;

public class ColumnDescriptor extends BaseDescriptor {
	public static final short FLAG_1 = 1;
	public static final short FLAG_2 = 2;
	public static final short FLAG_4 = 4;
	public static final short FLAG_8 = 8;
	public static final short FLAG_16 = 16;
	public static final short FLAG_32 = 32;
	public static final short FLAG_64 = 64;
	public static final short FLAG_128 = 128;
	public static final short FLAG_256 = 256;
	public static final short FLAG_512 = 512;
	public static final short FLAG_1024 = 1024;
	public static final short FLAG_2048 = 2048;

	/**
	 * Offset added to a remapped type code, so type code 3 becomes 503.
	 */
	private static final int BASE_CODE = 500;

	public final String columnName;
	public final String tableName;
	public final String schemaName;
	public final String catalogName;
	public final String label;
	public final String typeName;
	public final short sqlType;
	public final int precision;
	public final int typeCode;
	public final short flags;
	public final byte scale;
	public final String remarks;
	/**
	 * The only field that is not final; it changes only through setMetadata.
	 */
	private ColumnMetadata metadata;

	public ColumnDescriptor(int index, int nullable, String columnName,
			String tableName, String schemaName, String catalogName,
			String label, String typeName, short sqlType, int precision,
			int typeCode, short flags, byte scale, String remarks) {
		this.columnName = columnName;
		this.tableName = tableName;
		this.schemaName = schemaName;
		this.catalogName = catalogName;
		this.label = label;
		this.typeName = typeName;
		this.sqlType = sqlType;
		this.precision = precision;
		this.typeCode = typeCode;
		this.flags = flags;
		this.scale = scale;
		this.remarks = remarks;
	}

	public ColumnMetadata getMetadata() {
	    return metadata;
	}
	public void setMetadata(ColumnMetadata metadata) {
	    this.metadata = metadata;
	}

	/**
	 * @return the type code, moved into a separate range for some
	 *         combinations of flags and type codes.
	 */
	public int getMappedType() {
		// Only the listed codes are remapped for auto-increment columns. Any other code falls
		// through to the checks below, so an auto-increment column with code 252 that is not of
		// the special type still becomes 752.
		if (isAutoIncrement()) {
			switch (typeCode) {
			case 1:
			case 2:
			case 3:
			case 8:
			case 9:
				return BASE_CODE + typeCode;
			}
		}
		// When the special type holds, only codes 253 and 254 change. A special column with code
		// 252 keeps 252 because the else branch is skipped.
		if(isSpecialType()) {
			switch (typeCode) {
				case 253:
					return 601;
				case 254:
					return 600;
			}
		}
		else {
			switch(typeCode) {
				case 252:
					return BASE_CODE + typeCode;
			}
		}
		return typeCode;
	}

	public boolean isSigned() {
		return (flags & FLAG_1) > 0;
	}

	public boolean isSearchable() {
		return (flags & FLAG_4) > 0;
	}

	public boolean isAutoIncrement() {
		return (flags & FLAG_32) > 0;
	}

	public boolean isCaseSensitive() {
		return (flags & FLAG_2) > 0;
	}

	public boolean isReadOnly() {
		return (flags & FLAG_512) > 0;
	}

	public boolean isSpecialType() {
		// Both conditions are needed: sqlType 63 without the bit, or the bit with any other
		// sqlType, gives false.
		return sqlType == 63 && (flags & FLAG_128) > 0;
	}

	public boolean isNullable() {
		return (flags & FLAG_16) > 0;
	}

}
