package MivoVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The connection's temporary tables: the rows of bulk statements and the per-row results of list
 * writes (RESULT_TABLE). Each table has named columns and rows of values.
 */
public class DataService {
  public static final String RESULT_TABLE = "netsuite_result";
  public static final String[] RESULT_COLUMNS = {"success", "errorcode", "errormessage", "detail", "affected", "internalid", "externalid", "rowindex"};

  private final Hashtable<String, String[]> columns = new Hashtable<String, String[]>();
  private final Hashtable<String, List<Vector>> rows = new Hashtable<String, List<Vector>>();

  public synchronized void createTable(String table, String[] columnNames) {
    columns.put(table.toLowerCase(), columnNames);
    rows.put(table.toLowerCase(), new ArrayList<Vector>());
  }

  public synchronized void insertRow(String table, Vector values) {
    if (!rows.containsKey(table.toLowerCase())) {
      createTable(table, table.equalsIgnoreCase(RESULT_TABLE) ? RESULT_COLUMNS : new String[0]);
    }
    rows.get(table.toLowerCase()).add(values);
  }

  public synchronized RecordCursor query(TempTableName table) {
    String key = table.getName().toLowerCase();
    if (!rows.containsKey(key)) {
      throw new SearchException("The temporary table " + table.getName() + " does not exist.");
    }
    return new RecordCursor(columns.get(key), new ArrayList<Vector>(rows.get(key)));
  }

  /** The columns of a temporary table, as field definitions named after them. */
  public synchronized FieldDefinition[] describeTable(String catalog, String schema, String table) {
    String[] names = columns.get(table.toLowerCase());
    if (names == null) {
      throw new SearchException("The temporary table " + table + " does not exist.");
    }
    FieldDefinition[] result = new FieldDefinition[names.length];
    for (int i = 0; i < names.length; i++) {
      result[i] = new FieldDefinition();
      result[i].name = names[i];
    }
    return result;
  }
}
