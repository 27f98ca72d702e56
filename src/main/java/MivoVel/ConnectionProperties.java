package MivoVel;

import java.util.Hashtable;

/**
 * The live property values of one connection, looked up by name without regard to case.
 */
public class ConnectionProperties implements ConfigProperties {
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();
  private DataService dataService;

  public void set(String name, Object value) {
    if (value == null) {
      values.remove(name.toLowerCase());
    } else {
      values.put(name.toLowerCase(), value);
    }
  }

  public Object getObject(String name) {
    return values.get(name.toLowerCase());
  }

  public String get(String name) {
    return getProperty(name);
  }

  /** The names of the properties that have a value. */
  public String[] getNames() {
    return values.keySet().toArray(new String[0]);
  }

  public String getProperty(String name) {
    Object value = getObject(name);
    return value == null ? null : value.toString();
  }

  public void setProperty(String name, String value) {
    set(name, value);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    String value = getProperty(name);
    return StringUtils.isNullOrEmpty(value) ? defaultValue : "true".equalsIgnoreCase(value.trim());
  }

  public boolean getBooleanProperty(String name, boolean defaultValue) {
    return getBoolean(name, defaultValue);
  }

  public String getString(String name) {
    return getProperty(name);
  }

  public String getSetting(String name) {
    return getProperty(name);
  }

  public String getOption(String name) {
    return getProperty(name);
  }

  public boolean getBooleanOption(String name, boolean defaultValue) {
    return getBoolean(name, defaultValue);
  }

  public int getInt(String name, int defaultValue) {
    String value = getProperty(name);
    return StringUtils.isNullOrEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
  }

  public int parseInt(String value, int defaultValue) {
    return StringUtils.parseInt(value, defaultValue);
  }

  /** The catalog the connection's tables are reported under. */
  public String getCatalogName() {
    return ProviderMetadata.datasourceName;
  }

  public String getSchemaName() {
    return getProperty("Schema");
  }

  /** The connection's temporary tables. */
  public synchronized DataService getDataService() {
    if (dataService == null) {
      dataService = new DataService();
    }
    return dataService;
  }

  /** The folder NetSuite's WSDL and XSD files are kept in when NetsuiteMetadataFolder is empty. */
  public String getDefaultMetadataFolder() {
    return resolvePath(StringUtils.valueOrDefault(getProperty("CacheLocation"), "%APPDATA%")) + java.io.File.separator + "NetsuiteMetadata";
  }

  /** Whether the connection may use the capability (2048: creating schemas); all are allowed. */
  public boolean isAllowed(int capability) {
    return true;
  }

  /** A path setting with %APPDATA% (the APPDATA folder, else the user's home) and \\ made local. */
  public static String resolvePath(String path) {
    String appData = StringUtils.valueOrDefault(System.getenv("APPDATA"), System.getProperty("user.home"));
    return path.replace("%APPDATA%", appData).replace('\\', java.io.File.separatorChar);
  }
}
