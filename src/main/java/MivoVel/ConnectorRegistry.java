/*
 * Keeps one shared registry mapping lower-case connector names to display names. create looks a
 * name up without regard to case and wraps the display name, connection file and properties in a
 * ConnectionConfig.
 */
package MivoVel;

import java.util.Hashtable;

/**
 * The connectors that build a connection's configuration, by name.
 */
public class ConnectorRegistry {
  private static final ConnectorRegistry instance = new ConnectorRegistry();
  private final Hashtable<String, String> connectors = new Hashtable<String, String>();

  private ConnectorRegistry() {
    connectors.put("tableau connector", "Tableau Connector");
    connectors.put("driver config", "Driver Config");
  }

  public static ConnectorRegistry getInstance() {
    return instance;
  }

  /** The connector registered under the given name, or null. */
  public Object find(String name) {
    // The lookup key is lower-cased, so "Tableau Connector" finds "tableau connector"; a null name
    // throws NullPointerException.
    return connectors.get(name.toLowerCase());
  }

  public Object create(String connectorName, String connFile, Hashtable<String, Object> props) throws Exception {
    Object connector = find(connectorName);
    if (connector == null) {
      throw new Exception("Unknown connector: " + connectorName);
    }
    // The cast holds because the constructor stores only String values.
    return new ConnectionConfig((String) connector, connFile, props);
  }
}
