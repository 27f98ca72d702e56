package MivoVel;

import java.util.List;
import java.util.Vector;

/**
 * A forward cursor over the rows of a temporary table; columns are numbered from 1.
 */
public class RecordCursor {
  private final String[] columns;
  private final List<Vector> rows;
  private int index = -1;

  RecordCursor(String[] columns, List<Vector> rows) {
    this.columns = columns;
    this.rows = rows;
  }

  public boolean next() {
    return ++index < rows.size();
  }

  public String getString(int column) {
    Object value = rows.get(index).get(column - 1);
    return value == null ? null : value.toString();
  }

  /** The number of a column by name, or 0 when there is none. */
  public int findColumn(String name) {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].equalsIgnoreCase(name)) {
        return i + 1;
      }
    }
    return 0;
  }

  public int getRowCount() {
    return rows.size();
  }
}
