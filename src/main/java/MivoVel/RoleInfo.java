package MivoVel;

/**
 * What a role lookup found: "OK" or "BadRole", and how many sessions the role may hold at once.
 */
public class RoleInfo {
  public String status = "BadRole";
  public int sessionLimit;
}
