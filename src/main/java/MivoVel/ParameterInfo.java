/*
 * Describes one procedure parameter by its procedure name, position and mode, and takes its name,
 * type and sizes from the ColumnInfo it wraps.
 */
package MivoVel;

/**
 * A parameter of a procedure: an input (mode 1) or a result column (mode 4), its java.sql.Types
 * type and sizes.
 */
public class ParameterInfo {
  private final String procedureName;
  private final int position;
  private final int mode;
  /**
   * Package-visible, with no getter.
   */
  final boolean required;
  private final ColumnInfo column;

  ParameterInfo(String procedureName, int position, int mode, boolean required, ColumnInfo column) {
    this.procedureName = procedureName;
    this.position = position;
    this.mode = mode;
    this.required = required;
    this.column = column;
  }

  public String getProcedureName() {
    return procedureName;
  }

  public int getPosition() {
    return position;
  }

  public int getMode() {
    return mode;
  }

  /**
   * This and every getter below delegate to the wrapped column, so a null column makes them throw
   * NullPointerException.
   */
  public String getName() {
    return column.getName();
  }

  public String getTypeName() {
    return column.getTypeName();
  }

  public int getType() {
    return column.getSqlType();
  }

  public int getLength() {
    return column.getLength();
  }

  public int getPrecision() {
    return column.getPrecision();
  }

  public int getScale() {
    return column.getScale();
  }
}
