package MivoVel;

import java.util.Hashtable;

/**
 * A request to run a named component (an operation or schema file) with input values. The
 * context, source, statement, index, position and type of the statement making it are not kept.
 */
public class OperationRequest {
  private final String operationName;
  final Hashtable content;

  public OperationRequest(Object parent, ResultSource source, Object statement, int index, String operationName, int position,
      OperationType type, Hashtable content) {
    this.operationName = operationName;
    this.content = content;
  }

  public Object getOperationName() {
    return operationName;
  }
}
