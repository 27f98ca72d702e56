/*
 * Wraps a list of column metadata records and exposes each record's attributes by position or by
 * name, with each getter delegating to itemAt or itemNamed and passing on their
 * ConnectorException. It overrides the base list's hooks for a column's key and key parts,
 * ordering by catalog, schema, table and column, messages for bad indexes and names, and two extra
 * filter codes. Lookups that must not throw go through matchColumnIndex, and filterColumns builds
 * a new collection after checking pseudo-columns against the type mapper's column list for their
 * table.
 */
package MivoVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ColumnCollection extends NamedList<ColumnInfo> {
	public ColumnCollection(ColumnInfo[] items) {
		super(items);
	}

	public ColumnCollection(ColumnInfo item) {
		super(item);
	}

	/**
	 * An empty collection starts from a zero-length array.
	 */
	public ColumnCollection() {
		super(new ColumnInfo[0]);
	}

	public ColumnInfo getColumn(int index) throws ConnectorException {
		return itemAt(index);
	}
	
	public ColumnInfo getColumn(String name) throws ConnectorException {
		return itemNamed(name);
	}

	public int getPrecision(int column) throws ConnectorException {
		return itemAt(column).getPrecision();
	}

	public int getPrecision(String colname) throws ConnectorException {
		return itemNamed(colname).getPrecision();
	}

	public String getCatalogName(int column) throws ConnectorException {
		return itemAt(column).getCatalogName();
	}

	public String getCatalogName(String colname) throws ConnectorException {
		return itemNamed(colname).getCatalogName();
	}

	public String getSchemaName(int column) throws ConnectorException {
		return itemAt(column).getSchemaName();
	}

	public String getSchemaName(String colname) throws ConnectorException {
		return itemNamed(colname).getSchemaName();
	}

	public String getTableName(int column) throws ConnectorException {
		return itemAt(column).getTableName();
	}

	public String getTableName(String colname) throws ConnectorException {
		return itemNamed(colname).getTableName();
	}

	public String getColumnName(int column) throws ConnectorException {
		return itemAt(column).getColumnName();
	}

	public String getColumnName(String colname) throws ConnectorException {
		return itemNamed(colname).getColumnName();
	}

	public String getTypeName(int column) throws ConnectorException {
		return itemAt(column).getTypeName();
	}

	public String getTypeName(String colname) throws ConnectorException {
		return itemNamed(colname).getTypeName();
	}

	public int getOrdinal(int column) throws ConnectorException {
		return itemAt(column).getOrdinal();
	}

	public int getOrdinal(String colname) throws ConnectorException {
		return itemNamed(colname).getOrdinal();
	}

	public String getDefaultValue(int column) throws ConnectorException {
		return itemAt(column).getDefaultValue();
	}

	public String getDefaultValue(String colname) throws ConnectorException {
		return itemNamed(colname).getDefaultValue();
	}

	public int getScale(int column) throws ConnectorException {
		return itemAt(column).getScale();
	}

	public int getScale(String colname) throws ConnectorException {
		return itemNamed(colname).getScale();
	}

	public int getNullable(int column) throws ConnectorException {
		return itemAt(column).getNullable();
	}

	public int getNullable(String colname) throws ConnectorException {
		return itemNamed(colname).getNullable();
	}

	public int getLength(int column) throws ConnectorException {
		return itemAt(column).getLength();
	}

	public int getLength(String colname) throws ConnectorException {
		return itemNamed(colname).getLength();
	}

	public String getComment(int column) throws ConnectorException {
		return itemAt(column).getComment();
	}

	public boolean isAutoIncrement(int column) throws ConnectorException {
		return itemAt(column).isAutoIncrement();
	}

	public String getComment(String colname) throws ConnectorException {
		return itemNamed(colname).getComment();
	}

	public boolean isAutoIncrement(String colname) throws ConnectorException {
		return itemNamed(colname).isAutoIncrement();
	}

	public boolean isReadOnly(int column) throws ConnectorException {
		return itemAt(column).isReadOnly();
	}

	public boolean isReadOnly(String colname) throws ConnectorException {
		return itemNamed(colname).isReadOnly();
	}

	public boolean isSearchable(int column) throws ConnectorException {
		return itemAt(column).isSearchable();
	}

	public boolean isSearchable(String colname) throws ConnectorException {
		return itemNamed(colname).isSearchable();
	}

	public boolean isCaseSensitive(int column) throws ConnectorException {
		return itemAt(column).isCaseSensitive();
	}

	public boolean isCaseSensitive(String colname) throws ConnectorException {
		return itemNamed(colname).isCaseSensitive();
	}

	public boolean isSigned(int column) throws ConnectorException {
		return itemAt(column).isSigned();
	}

	public boolean isSigned(String colname) throws ConnectorException {
		return itemNamed(colname).isSigned();
	}

	public boolean isWritable(int column) throws ConnectorException {
		return itemAt(column).isWritable();
	}

	public boolean isWritable(String colname) throws ConnectorException {
		return itemNamed(colname).isWritable();
	}

	public boolean isHidden(int column) throws ConnectorException {
		return itemAt(column).isHidden();
	}

	public boolean isHidden(String colname) throws ConnectorException {
		return itemNamed(colname).isHidden();
	}
	
	public String getDescription(int column) throws ConnectorException {
		return itemAt(column).getDescription();
	}
	
	public String getDescription(String colname) throws ConnectorException {
		return itemNamed(colname).getDescription();
	}

	/**
	 * Passes tableName as the name to match and colname as the type-name selector of
	 * matchColumnIndex, so with colname empty or equal to tableName it tests for a column whose
	 * column name equals tableName.
	 */
	public boolean hasColumn(String tableName, String colname) {
		return getColumnByName(tableName, colname) != null;
	}

	@Override
	protected String getKeyPart(ColumnInfo item, String key) {
		if (StringUtils.equalsIgnoreCase("CatalogName", key)) {
			return item.getCatalogName();
		} else if (StringUtils.equalsIgnoreCase("SchemaName", key)) {
			return item.getSchemaName();
		} else if (StringUtils.equalsIgnoreCase("TableName", key)) {
			return item.getTableName();
		} else if (StringUtils.equalsIgnoreCase("ColumnName", key)) {
			return item.getColumnName();
		}
		return item.getTableName();
	}

	/**
	 * The arguments shift: name becomes the owner filter, colname the column name to match and
	 * prop the type-name selector. A miss or lookup error gives null rather than an exception.
	 */
	public ColumnInfo findColumn(String name, String colname, String prop) {
		int index = matchColumnIndex(name, colname, prop);
		try {
			return index > -1 ? itemAt(index) : null;
		} catch (ConnectorException x) {
			return null;
		}
	}

	/**
	 * Same null-on-miss behaviour as findColumn, with no owner filter.
	 */
	public ColumnInfo getColumnByName(String name, String colname) {
		int index = indexOfColumn(name, colname);
		try {
			return index > -1 ? itemAt(index) : null;
		} catch (ConnectorException x) {
			return null;
		}
	}

	public int indexOfColumn(String name, String colname) {
		return matchColumnIndex(null, name, colname);
	}

	/**
	 * Returns the first column in list order that passes the owner filter and then matches by type
	 * name when colname is non-empty and differs from name, or by column name otherwise. Example:
	 * prop "A", name "id", colname "int" finds the first column owned by "a" whose type name is
	 * "int"; colname "ID" equals name ignoring case, so the column name "id" is matched instead.
	 * Any exception gives -1.
	 */
	public int matchColumnIndex(String prop, String name, String colname) {
		try {
			boolean match = !StringUtils.isEmpty(colname) && !colname.equalsIgnoreCase(name);
			for (int i = 0; i < size(); i++) {
				ColumnInfo item = itemAt(i);
				// An empty or null prop lets every owner through.
				if (StringUtils.isEmpty(prop) || prop.equalsIgnoreCase(item.getOwner())) {
					if (match) {
						if (colname.equalsIgnoreCase(item.getTypeName())) {
							return i;
						}
					} else if (name != null && name.equalsIgnoreCase(item.getColumnName())) {
						return i;
					}
				}
			}
		} catch (Exception x) {
		}
		return -1;
	}

	public ColumnInfo[] getColumns() {
		// The returned array is new, but it holds the same column objects as the list.
		return (ColumnInfo[])items.toArray(new ColumnInfo[items.size()]);
	}

	/**
	 * Keeps every column when all is true and otherwise only non-searchable ones; pseudo-columns
	 * are first dropped unless their table's column list contains them. A null tableName becomes
	 * "" and serves as the table for pseudo-columns that have none.
	 */
	public ColumnCollection filterColumns(String tableName, boolean all, String userName) throws Exception {
		if (tableName == null) {
			tableName = "";
		}

		List tableColumns = null;
		List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
		
		try {
			// Caches column lists by upper-cased table name, so each table is looked up once per
			// call.
			Hashtable lookup = new Hashtable();

			for (ColumnInfo column : items) {
				// The IsPseudoColumn property is read as a boolean and defaults to false.
				if (StringUtils.toBoolean((String)column.getProperty("IsPseudoColumn"), false)) {
					// A pseudo-column's own table name wins over the tableName argument.
					String name = column.getTableName() == null ? tableName : column.getTableName();

					if (lookup.containsKey(name.toUpperCase())) {
						tableColumns = (List)lookup.get(name.toUpperCase());
					} else {
						tableColumns = TypeMapper.lookup(userName, name);
						lookup.put(name.toUpperCase(), tableColumns);
					}

					if (!TypeMapper.contains(tableColumns, column.getColumnName())) {
						continue;
					}
				}

				if (all || !column.isSearchable()) {
					columns.add(column);
				}
			}
		} catch (Exception x) {
			// Any failure, including one from TypeMapper, is wrapped as a ConnectorException and
			// no partial collection is returned.
			throw new ConnectorException("ConnectionException", ErrorMessages.format(x), x);
		}

		return new ColumnCollection((ColumnInfo[]) columns.toArray(new ColumnInfo[columns.size()]));
	}

	@Override
	public String getProperty(int index, String name) throws ConnectorException {
		return itemAt(index).getProperty(name);
	}

	@Override
	public String getProperty(String colname, String name) throws ConnectorException {
		return itemNamed(colname).getProperty(name);
	}

	@Override
	public String[] getOptions(int index, String name) throws ConnectorException {
		return itemAt(index).getOptions();
	}

	@Override
	public String[] getOptions(String colname) throws ConnectorException {
		return itemNamed(colname).getOptions();
	}
	
	@Override
	public int compare(ColumnInfo x, ColumnInfo y) {
		if (x != null && y != null) {
			int cl = compareStrings(x.getCatalogName(), y.getCatalogName());
			if (cl != 0) {
				return cl;
			}
			
			int sl = compareStrings(x.getSchemaName(), y.getSchemaName());
			if (sl != 0) {
				return sl;
			}
			
			int tl = compareStrings(x.getTableName(), y.getTableName());
			if (tl != 0) {
				return tl;
			}
			
			return compareStrings(x.getColumnName(), y.getColumnName());
		}
		// If either column is null, the two compare as equal.
		return 0;
	}

	@Override
	protected String getKey(ColumnInfo item) {
		// The key is the column name alone, so columns from different tables with the same name
		// share a key.
		return item.getColumnName();
	}

	@Override
	protected void throwIndexError(int index) throws ConnectorException {
		if (size() > 0)
			throw new ConnectorException("SqlException", ErrorFactory.create("Invalid column index [{0}] for table '{1}'.", new Object[] {Integer.valueOf(index), getTableName(0)}));
		throw new ConnectorException("SqlException", ErrorFactory.create("Invalid column index [{0}]", new Object[] {Integer.valueOf(index)}));
	}

	@Override
	protected void throwNameError(String colname) throws ConnectorException {
		if (size() > 0)
			throw new ConnectorException("SqlException", ErrorFactory.create("Invalid column name '{0}' for table '{1}'.", new Object[] {colname, getTableName(0)}));
		throw new ConnectorException("SqlException", ErrorFactory.create("Invalid column name '{0}'.", new Object[] {colname}));
	}

	@Override
	protected boolean matchesFilter(ColumnInfo item, int filter, String caption, String pattern) {
		if (filter == 1001) {
			return !item.isSearchable();
		} else if (filter == 1002) {
			try {
				return !StringUtils.toBoolean((String)item.getProperty("IsPseudoColumn"), false);
			} catch (Exception x) {
				return false;
			}
		}
		return super.matchesFilter(item, filter, caption, pattern);
	}
};
