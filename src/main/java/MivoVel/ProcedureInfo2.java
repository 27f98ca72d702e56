package MivoVel;

/**
 * A metadata request for procedures: the schema and procedure names, null for all.
 */
public class ProcedureInfo2 {
  final String schemaName;
  final String procedureName;

  public ProcedureInfo2(String schemaName, String procedureName) {
    this.schemaName = schemaName;
    this.procedureName = procedureName;
  }
}
