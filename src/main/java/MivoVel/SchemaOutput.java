package MivoVel;

/**
 * What a schema writer reports, as the row of its procedure (result, schemafile, columns), and the
 * folder it writes into; its messages go to the named log (the Logfile).
 */
public class SchemaOutput extends ConfigSource {
  final String folder;
  private final String log;

  public SchemaOutput(String folder, String log) {
    this.folder = folder;
    this.log = log;
  }

  public void addMessage(String title, String text) {
    LogManager.getLogger(log).log(2, title, text);
  }
}
