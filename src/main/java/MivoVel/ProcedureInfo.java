package MivoVel;

/**
 * A stored procedure: its name, description, the operation NetSuiteRequestBuilder.getOperation
 * runs for it, and its inputs and result columns.
 */
public class ProcedureInfo {
  final String name;
  final String description;
  final String operation;
  final ParameterInfo[] parameters;

  ProcedureInfo(String name, String description, String operation, ParameterInfo[] parameters) {
    this.name = name;
    this.description = description;
    this.operation = operation;
    this.parameters = parameters;
  }

  public String getName() {
    return name;
  }
}
