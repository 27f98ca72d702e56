package MivoVel;

/**
 * SOAP addList of the "record" values.
 */
public class AddListOperation extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "addList";
  }
}
