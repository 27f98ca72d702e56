package MivoVel;

/**
 * A request to read (get) or write an authorization value of a connector by name.
 */
public class AuthSource {
  private final String name;
  private final boolean get;
  private final String value;

  public AuthSource(String name, boolean get, String value) {
    this.name = name;
    this.get = get;
    this.value = value;
  }

  public boolean isNamed(String name) {
    return this.name.equalsIgnoreCase(name);
  }

  public boolean isGet() {
    return get;
  }

  public String getValue() {
    return value;
  }
}
