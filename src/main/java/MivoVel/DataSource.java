package MivoVel;

/**
 * A temporary table of the connection's DataService, by name.
 */
public class DataSource {
  private final TempTableName table;

  public DataSource(String table) {
    this.table = new TempTableName(table);
  }

  public TempTableName getMetadata() {
    return table;
  }
}
