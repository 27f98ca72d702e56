package MivoVel;

/**
 * SOAP upsertList of the "record" values.
 */
public class UpsertListOperation extends ListWriteOperation {
  @Override
  protected String operationName() {
    return "upsertList";
  }
}
