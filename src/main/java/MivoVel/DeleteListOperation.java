package MivoVel;

/**
 * SOAP deleteList of the "baseref" values (platformMsgs:baseRef elements).
 */
public class DeleteListOperation extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "deleteList";
  }

  @Override
  protected String[] items() {
    return new String[] {"baseref", "record"};
  }
}
