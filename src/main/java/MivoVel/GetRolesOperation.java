package MivoVel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP getRoles: a row for each role of the user (role, role_internalid, isdefault, isinactive,
 * isloggedinrole).
 */
public class GetRolesOperation extends SoapOperation {
  @Override
  protected String operationName() {
    return "getRoles";
  }

  @Override
  protected void readResponse(ConnectionContext context, Element response) {
    Element list = child(child(response, "getRolesResult"), "wsRoleList");
    for (Node n = list == null ? null : list.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        writeFields(context, (Element) n, "");
        context.commit();
      }
    }
  }
}
