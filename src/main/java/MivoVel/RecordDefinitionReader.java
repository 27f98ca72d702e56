/*
 * Turns one schema file found under the connection's Location folder into rows: the table row,
 * then one row per attr child of the first api:info element, in document order. Each row starts
 * with the element's other:* attributes, and then the info:* values are set on top of them.
 */
package MivoVel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads a table schema (.rsd) as rows: first the table's (info:name, other:isinternal and its
 * other:* attributes), then one a column (info:name, info:description, info:datatype,
 * info:iskey, info:precision, info:scale, info:columnsize and its other:* attributes).
 */
public class RecordDefinitionReader {
  private final ConnectionProperties connection;

  public RecordDefinitionReader(ConnectionProperties connection, Object options) {
    this.connection = connection;
  }

  /** The schema file of that name in the Location folder, or null. */
  public String findFile(String name) {
    // A null connection or an empty Location gives null.
    String location = connection == null ? null : connection.getProperty("Location");
    File file = StringUtils.isEmpty(location) ? null : new File(ConnectionProperties.resolvePath(location), name);
    // Only an existing regular file is returned; a missing file or a directory gives null.
    return file != null && file.isFile() ? file.getPath() : null;
  }

  public List<ConfigSource> readColumns(String path) throws Exception {
    // The file must contain an api:info element. Without one, item(0) is null and row fails with a
    // NullPointerException.
    Element info = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
        .getElementsByTagName("api:info").item(0);
    List<ConfigSource> rows = new ArrayList<ConfigSource>();
    ConfigSource table = row(info);
    // A missing DOM attribute reads as an empty string, so a table without a title gets an empty
    // name.
    table.set("info:name", info.getAttribute("title"));
    // This value is set after row copied the other:* attributes, so it replaces any
    // other:isinternal value on the element.
    table.set("other:isinternal", "true");
    rows.add(table);
    for (Node n = info.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Only direct children whose tag is exactly attr become columns; deeper elements are
      // skipped.
      if (n instanceof Element && ((Element) n).getTagName().equals("attr")) {
        Element attr = (Element) n;
        ConfigSource column = row(attr);
        column.set("info:name", attr.getAttribute("name"));
        column.set("info:description", attr.getAttribute("desc"));
        column.set("info:datatype", attr.getAttribute("xs:type"));
        column.set("info:iskey", attr.getAttribute("key"));
        for (String size : new String[] {"precision", "scale", "columnsize"}) {
          column.set("info:" + size, attr.getAttribute(size));
        }
        rows.add(column);
      }
    }
    return rows;
  }

  private static ConfigSource row(Element element) {
    ConfigSource row = new ConfigSource();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      // The attribute name is kept with its other: prefix as the row key.
      if (attributes.item(i).getNodeName().startsWith("other:")) {
        row.set(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
      }
    }
    return row;
  }
}
