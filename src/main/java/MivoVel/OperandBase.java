package MivoVel;

import java.util.List;

/**
 * One side of a comparison: a column (value is its name), a literal (value is its text), a
 * list (listValues) or NULL.
 */
public class OperandBase {
  public ConnectionSetup.ValueKind kind = ConnectionSetup.ValueKind.NULL;
  public String value;
  public List<String> listValues;
}
