package MivoVel;

/**
 * Gives the value of a ConfigOption; no option is set, so each is empty.
 */
public class ValueResolver {
  public static final ValueResolver shared = new ValueResolver();

  public Object resolve(ConfigOption option) {
    return "";
  }
}
