package MivoVel;

/**
 * The settings of a cursor in a configuration: repeatpath, the path of the row elements, and
 * valuemode (0 attributes then child paths, 1 attributes, 2 child paths; 0 if unset).
 */
public class ConfigAccessor {
  public static String getPath(ConnectionConfig config) {
    return (String) config.properties.get("repeatpath");
  }

  public static int getMode(ConnectionConfig config) {
    return StringUtils.parseInt((String) config.properties.get("valuemode"), 0);
  }
}
