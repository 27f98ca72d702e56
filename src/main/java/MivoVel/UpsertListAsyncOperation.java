package MivoVel;

/**
 * SOAP asyncUpsertList of the "record" values: the job's row.
 */
public class UpsertListAsyncOperation extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "asyncUpsertList";
  }
}
