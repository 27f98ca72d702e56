package MivoVel;

/**
 * A metadata request for procedures: the schema and procedure names, null for all.
 */
public class ProcedureFilter {
  final String schemaName;
  final String procedureName;

  public ProcedureFilter(String schemaName, String procedureName) {
    this.schemaName = schemaName;
    this.procedureName = procedureName;
  }
}
