package MivoVel;

import java.util.Hashtable;

/**
 * One connection's configuration, as a connector built it: the connector, the connection string
 * and the property values, keyed by lower-case name.
 */
public class ConnectionConfig {
  public final String connector;
  public final String connectionString;
  public final Hashtable<String, Object> properties;

  public ConnectionConfig(String connector, String connectionString, Hashtable<String, Object> properties) {
    this.connector = connector;
    this.connectionString = connectionString;
    this.properties = properties;
  }

  /** The value set for the item's name, if any. */
  public ResolvedValue resolve(ResolveRequest request) {
    return new ResolvedValue(request.getName(), properties.get(request.getName().toLowerCase()));
  }
}
