package MivoVel;

import java.util.Hashtable;

/**
 * The live property values of one connection, looked up by name without regard to case.
 */
public class ConnectionProperties {
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();

  public void set(String name, Object value) {
    if (value == null) {
      values.remove(name.toLowerCase());
    } else {
      values.put(name.toLowerCase(), value);
    }
  }

  public Object get(String name) {
    return values.get(name.toLowerCase());
  }

  public String getProperty(String name) {
    Object value = get(name);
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

  public int getInt(String name, int defaultValue) {
    String value = getProperty(name);
    return StringUtils.isNullOrEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
  }
}
