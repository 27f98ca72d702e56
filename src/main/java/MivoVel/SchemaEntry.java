package MivoVel;

/**
 * A schema of the catalog and the metadata of its tables and procedures.
 */
public class SchemaEntry {
  public final String name;
  public final SchemaMetadata metadata;

  public SchemaEntry(String name, SchemaMetadata metadata) {
    this.name = name;
    this.metadata = metadata;
  }
}
