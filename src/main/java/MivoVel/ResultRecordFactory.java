package MivoVel;

/**
 * Makes the rows of a metadata result.
 */
public class ResultRecordFactory {
  public static ConfigSource create() {
    return new ConfigSource();
  }
}
