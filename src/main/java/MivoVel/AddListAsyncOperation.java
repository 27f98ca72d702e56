package MivoVel;

/**
 * SOAP asyncAddList of the "record" values: the job's row.
 */
public class AddListAsyncOperation extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "asyncAddList";
  }
}
