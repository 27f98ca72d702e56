package MivoVel;

/**
 * A cursor over the rows of one property table, 15 strings a row: next() moves to the next row and
 * get(col) reads a column of the current one.
 */
public class SettingDefinition {
  private static final int WIDTH = 15;
  private final String[] rows;
  private int row = -1;

  public SettingDefinition(String[] rows) {
    this.rows = rows;
  }

  public boolean next() {
    return ++row * WIDTH + WIDTH <= rows.length;
  }

  public String get(int col) {
    return rows[row * WIDTH + col];
  }

  /** Column 8 says whether the property is shown to users. */
  public boolean isPublic() {
    return "true".equalsIgnoreCase(get(8));
  }
}
