package MivoVel;

/**
 * The name of a temporary table of the connection's DataService, such as the rows of a bulk
 * INSERT or UPDATE.
 */
public class TempTableName {
  private final String name;

  public TempTableName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
