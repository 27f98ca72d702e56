package MivoVel;

/**
 * The user-visible connection properties of ProviderMetadata, 14 strings a record.
 */
public class ConnectionPropertyTable {
  private final String[] records;

  public ConnectionPropertyTable(String[] records) {
    this.records = records;
  }
}
