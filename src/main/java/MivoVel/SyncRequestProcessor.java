package MivoVel;

/**
 * SOAP updateList of the "record" values.
 */
public class SyncRequestProcessor extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "updateList";
  }
}
