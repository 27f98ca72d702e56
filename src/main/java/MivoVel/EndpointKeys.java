package MivoVel;

/**
 * Option names of a table's description.
 */
public class EndpointKeys {
  /** The table's name in SuiteQL when it differs from the table's own. */
  public static final String NAME_KEY = "other:suiteqlname";
}
