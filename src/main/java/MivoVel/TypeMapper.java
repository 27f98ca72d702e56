package MivoVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps schema type names to java.sql.Types codes, and reads the PseudoColumns setting
 * ("Table1=Col1;Table2=Col2", * for any table or every column).
 */
public class TypeMapper {
  /** The type code of a schema or SQL type name; an unknown name is VARCHAR. */
  public static int mapTypeName(String typeName) {
    switch (typeName == null ? "" : typeName.toLowerCase()) {
      case "boolean": case "bool": case "bit": return Types.BOOLEAN;
      case "datetime": case "timestamp": return Types.TIMESTAMP;
      case "date": return Types.DATE;
      case "time": return Types.TIME;
      case "int": case "integer": return Types.INTEGER;
      case "long": case "bigint": return Types.BIGINT;
      case "double": case "float": return Types.DOUBLE;
      case "decimal": case "numeric": return Types.DECIMAL;
      default: return Types.VARCHAR;
    }
  }

  /**
   * {column size, precision, scale} of a column of the type, where not given: strings take
   * DefaultColumnSize (2000), or MaxKeyColumnSize for a key; other types none.
   */
  public static int[] getSizes(ConnectionProperties connection, int sqlType, Integer size, Integer precision, Integer scale, boolean isKey) {
    int length = StringUtils.parseInt(connection.getProperty(isKey && !StringUtils.isEmpty(connection.getProperty("MaxKeyColumnSize")) ? "MaxKeyColumnSize" : "DefaultColumnSize"), 2000);
    return new int[] {size != null ? size : sqlType == Types.VARCHAR ? length : 0, precision != null ? precision : 0, scale != null ? scale : 0};
  }

  public static int toSqlType(String typeName) {
    return mapTypeName(typeName);
  }

  /** The pseudo columns the setting names for a table. */
  public static List<String> lookup(String pseudoColumns, String tableName) {
    List<String> columns = new ArrayList<String>();
    if (!StringUtils.isEmpty(pseudoColumns)) {
      for (String entry : StringUtils.split(pseudoColumns, true, ';')) {
        String[] parts = StringUtils.split(entry, '=');
        if (parts.length == 2 && (parts[0].equals("*") || parts[0].equalsIgnoreCase(tableName))) {
          columns.add(parts[1]);
        }
      }
    }
    return columns;
  }

  public static boolean contains(List columns, String columnName) {
    for (Object column : columns) {
      if (column.equals("*") || ((String) column).equalsIgnoreCase(columnName)) {
        return true;
      }
    }
    return false;
  }
}
