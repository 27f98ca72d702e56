package MivoVel;

/**
 * SOAP asyncDeleteList of the "baseref" values: the job's row.
 */
public class DeleteListAsyncOperation extends DeleteListOperation {
  @Override
  protected String operationName() {
    return "asyncDeleteList";
  }
}
