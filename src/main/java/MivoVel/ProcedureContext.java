package MivoVel;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog a metadata query reads: the connection's one schema (its Schema property) and the
 * connection's logger.
 */
public class ProcedureContext {
  public final List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();
  final ConnectionProperties connection;
  final Logger logger = LogManager.getLogger("Metadata");

  public ProcedureContext(ConnectionProperties connection) {
    this.connection = connection;
    schemas.add(new SchemaEntry(StringUtils.valueOrDefault(connection.getProperty("Schema"), "SuiteTalk"), new SchemaMetadata(connection)));
  }

  /** The schema of that name, ignoring case, or null. */
  public SchemaEntry findSchema(String name) {
    for (SchemaEntry schema : schemas) {
      if (schema.name.equalsIgnoreCase(name)) {
        return schema;
      }
    }
    return null;
  }
}
