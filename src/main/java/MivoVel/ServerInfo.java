package MivoVel;

/**
 * What runs statements over the connection's temporary tables (its DataService) and the
 * capabilities it has: 128, queries of data in memory.
 */
public class ServerInfo {
  private static final int CAPABILITIES = 128;
  private final DataService data;

  public ServerInfo(DataService data) {
    this.data = data;
  }

  public boolean supports(int capability) {
    return (CAPABILITIES & capability) == capability;
  }

  /** The planner; the DataService is shared whether or not a shared one is asked for. */
  public Planner getPlanner(boolean shared) {
    return new Planner(data);
  }
}
