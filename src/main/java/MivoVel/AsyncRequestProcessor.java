package MivoVel;

/**
 * SOAP asyncUpdateList of the "record" values: the job's row.
 */
public class AsyncRequestProcessor extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "asyncUpdateList";
  }
}
