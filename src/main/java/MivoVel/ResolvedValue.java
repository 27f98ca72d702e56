package MivoVel;

/**
 * A select item resolved against a configuration: its name and the value set for it, or null.
 */
public class ResolvedValue {
  public final String name;
  public final Object value;

  public ResolvedValue(String name, Object value) {
    this.name = name;
    this.value = value;
  }
}
