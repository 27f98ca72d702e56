package MivoVel;

/**
 * Looks up the connection's role (roleid, else the user's default role) among the user's roles.
 * NetSuite's role list gives no session limit, so a found role leaves it at 0.
 */
public class UserRoleQuery {
  public RoleInfo execute(ConnectionContext request, ConfigSource columns) {
    RoleInfo info = new RoleInfo();
    String roleId = columns.get("roleid");
    for (ConfigSource role : request.runCollecting(new GetRolesOperation(), columns)) {
      boolean match = StringUtils.isEmpty(roleId) ? StringUtils.toBoolean(role.get("isdefault"), false) : roleId.equals(role.get("role_internalid"));
      if (match) {
        info.status = "OK";
      }
    }
    return info;
  }
}
