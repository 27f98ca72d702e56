package MivoVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Plans the reads of temporary tables and opens their stores: all rows of the planned table.
 */
public class Planner {
  private final DataService data;

  public Planner(DataService data) {
    this.data = data;
  }

  /** A single-table read needs no other plan than its query. */
  public QueryTree plan(PlanRequest request) {
    return request.tree;
  }

  /** The rows of the plan's table, its columns named as the table's, the result named table. */
  public SessionStore createStore(QueryTree plan, String table, int flags) {
    FieldDefinition[] fields = data.describeTable("", "", plan.getTableName());
    ColumnDefinition[] columns = new ColumnDefinition[fields.length];
    for (int i = 0; i < fields.length; i++) {
      columns[i] = new ColumnDefinition(i + 1, "", "", table, "", fields[i].getName(), "", Types.VARCHAR, 0, 0, 0, 1, false, true, false,
          false, false, false, false, "string", null, null);
    }
    List<ConfigSource> rows = new ArrayList<ConfigSource>();
    RecordCursor cursor = data.query(new TempTableName(plan.getTableName()));
    while (cursor.next()) {
      ConfigSource row = new ConfigSource();
      for (int i = 0; i < fields.length; i++) {
        row.set(fields[i].getName(), cursor.getString(i + 1));
      }
      rows.add(row);
    }
    return new QueryResult(data, rows, columns);
  }
}
