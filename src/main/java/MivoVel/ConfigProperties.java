package MivoVel;

/**
 * Read access to a connection's properties by name.
 */
public interface ConfigProperties {
  String getProperty(String name);
}
