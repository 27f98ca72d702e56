package MivoVel;

/**
 * What an OperationRequest asks: a query of rows or a call of an operation.
 */
public enum OperationType {
  QUERY, CALL_OPERATION
}
