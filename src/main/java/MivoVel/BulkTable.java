package MivoVel;

/**
 * TempTableName under the name the bulk statements use.
 */
public class BulkTable extends TempTableName {
  public BulkTable(String name) {
    super(name);
  }
}
