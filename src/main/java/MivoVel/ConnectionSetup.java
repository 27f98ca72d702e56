/*
 * Turns connection-string text into a key/value table, literal and list expressions into operands,
 * and table schema files into endpoint and column descriptions, with small helpers that read a
 * WHERE condition and a select list. Schema files are parsed once and kept in a static cache keyed
 * by the lower-cased file path or resource path, so later lookups of a table's info or columns
 * read from memory. getTableInfo and getTableColumns both go through loadSchema, which returns the
 * pair {ServiceEndpoint, ColumnInfo[]}, while getColumns with a context asks SchemaMetadata
 * instead.
 */
package MivoVel;

import java.io.File;
import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads a connection string "Key=Value;Key2='a;b';Key3=\"x\"". A value may be quoted with ' or ";
 * a doubled quote inside stands for one.
 */
public class ConnectionSetup {
  /** What an operand holds. */
  public enum ValueKind { COLUMN, STRING, LIST, NULL }

  /**
   * Scans entry by entry with i at the start of the next one; keys are trimmed but keep their
   * case, and a later duplicate key replaces an earlier one. Example: for A=1; B='x;y' the first
   * pass stores A as 1 and moves i past the first ';', and the second reads the quoted run and
   * stores B as x;y, since a ';' inside quotes does not end the entry.
   */
  public static Hashtable<String, String> parse(String text) {
    Hashtable<String, String> result = new Hashtable<String, String>();
    int i = 0, n = text.length();
    while (i < n) {
      int eq = text.indexOf('=', i), semi = text.indexOf(';', i);
      // No '=' before the next ';' means the segment has no key: blank segments, such as those of
      // ;;, are skipped, and anything else is rejected.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        int end = semi < 0 ? n : semi;
        if (!text.substring(i, end).trim().isEmpty()) {
          throw new IllegalArgumentException("Invalid connection string entry: " + text.substring(i, end).trim());
        }
        i = end + 1;
        continue;
      }
      String key = text.substring(i, eq).trim();
      i = eq + 1;
      // Only spaces after '=' are skipped, so an opening quote is still found in A= 'x'; an
      // unquoted value keeps any trailing spaces.
      while (i < n && text.charAt(i) == ' ') {
        i++;
      }
      StringBuilder value = new StringBuilder();
      if (i < n && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
        char quote = text.charAt(i++);
        // Stops at a quote not followed by another quote; a doubled quote appends one quote and
        // steps over both, so 'it''s' yields it's.
        while (i < n && !(text.charAt(i) == quote && (i + 1 >= n || text.charAt(i + 1) != quote))) {
          value.append(text.charAt(i));
          i += text.charAt(i) == quote ? 2 : 1;
        }
        // Running off the end means no closing quote was found.
        if (i >= n) {
          throw new IllegalArgumentException("Unterminated quoted value for " + key);
        }
        // Any text between the closing quote and the next ';' is skipped.
        semi = text.indexOf(';', i);
        i = semi < 0 ? n : semi + 1;
      } else {
        semi = text.indexOf(';', i);
        value.append(text, i, semi < 0 ? n : semi);
        i = semi < 0 ? n : semi + 1;
      }
      result.put(key, value.toString());
    }
    return result;
  }

  /** Sets one request parameter, such as a session cookie. */
  public static void setParameter(ConfigSource source, String name, String value) {
    source.set(name, value);
  }

  /** A literal as an operand: its text, of kind STRING, or NULL. */
  public static OperandBase toOperand(LiteralExpression literal, OperandBase operand) {
    TypedValue value = literal.getValue();
    // A missing value and a SQL NULL both give kind NULL with a null value; anything else is kept
    // as its text.
    operand.kind = value == null || value.getKind() == DataTypeKind.NULL ? ValueKind.NULL : ValueKind.STRING;
    operand.value = value == null ? null : value.toString();
    return operand;
  }

  /** A list of literals as an operand of kind LIST. */
  public static OperandBase toOperand(ListExpression list, OperandBase operand) {
    operand.kind = ValueKind.LIST;
    operand.listValues = new java.util.ArrayList<String>();
    for (ExpressionNode item : list.getItems()) {
      // Literal items contribute their value's text and any other item its SQL text, in list
      // order.
      operand.listValues.add(item instanceof LiteralExpression ? String.valueOf(((LiteralExpression) item).getValue()) : item.toString());
    }
    return operand;
  }

  /** The parsed table schemas, by file path or resource. */
  private static final Hashtable<String, Object[]> schemas = new Hashtable<String, Object[]>();

  /**
   * The schema of a table: &lt;Table&gt;.rsd in the Location folder, else the driver's own in
   * /schema. Its api:info element describes the table (title, desc and other:* options), each attr
   * element a column (name, desc, xs:type, key, readonly, columnsize, precision, scale, other:*).
   * The result is {ServiceEndpoint, ColumnInfo[]}.
   */
  private static Object[] loadSchema(ConfigProperties connection, String table) {
    String location = connection == null ? null : connection.getProperty("Location");
    // With no Location, or no such .rsd file in it, the table name is looked up as a resource
    // under /schema instead.
    File file = StringUtils.isEmpty(location) ? null : new File(ConnectionProperties.resolvePath(location), table + ".rsd");
    String key = file != null && file.isFile() ? file.getPath() : "/schema/" + table + ".rsd";
    // The cache is checked before anything is opened, so a schema already loaded under this key is
    // not read again.
    Object[] schema = schemas.get(key.toLowerCase());
    if (schema != null) {
      return schema;
    }
    try (InputStream in = file != null && file.isFile() ? new java.io.FileInputStream(file) : ConnectionSetup.class.getResourceAsStream(key)) {
      // getResourceAsStream gives null for an unknown resource, which is reported as an undefined
      // table.
      if (in == null) {
        throw ErrorFactory.createException("Core", ErrorFactory.TABLE_NOT_DEFINED, table);
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Only the first api:info element is read; if there is none, the getAttribute call below
      // fails and the error is wrapped as a metadata error.
      Element info = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagName("api:info").item(0);
      String name = info.getAttribute("title");
      List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
      for (Node n = info.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element && ((Element) n).getTagName().equals("attr")) {
          Element attr = (Element) n;
          String type = attr.getAttribute("xs:type");
          // Columns are numbered from 1 in document order; columnsize, precision and scale are
          // read with defaults 2000, 0 and 0, key="true" gives 0 in place of 1, and a column is
          // writable exactly when it is not readonly.
          columns.add(new ColumnInfo(columns.size() + 1, ProviderMetadata.datasourceName, "", name, "", attr.getAttribute("name"),
              attr.getAttribute("desc"), TypeMapper.mapTypeName(type), StringUtils.parseInt(attr.getAttribute("precision"), 0),
              StringUtils.parseInt(attr.getAttribute("scale"), 0), StringUtils.parseInt(attr.getAttribute("columnsize"), 2000),
              "true".equalsIgnoreCase(attr.getAttribute("key")) ? 0 : 1, false, "true".equalsIgnoreCase(attr.getAttribute("readonly")),
              "true".equalsIgnoreCase(attr.getAttribute("other:filteronly")), false, true,
              !"true".equalsIgnoreCase(attr.getAttribute("readonly")), false, type, null, options(attr, "key")));
        }
      }
      // the script's own api:set values (a RESTlet table's searchid, scriptid, deploymentnum) are options too
      List<String> options = options(info, null);
      // api:set elements are looked for among the siblings of api:info, not inside it, and each
      // becomes an attr=value option after the info element's own other:* options.
      for (Node n = info.getParentNode().getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element && ((Element) n).getTagName().equals("api:set")) {
          options.add(((Element) n).getAttribute("attr") + "=" + ((Element) n).getAttribute("value"));
        }
      }
      // The other:ischildtable flag is passed on to the endpoint, which getTableInfo later reads
      // through isOptional.
      ServiceEndpoint endpoint = new ServiceEndpoint(name, "TABLE", name, info.getAttribute("other:namespaceuri"),
          info.getAttribute("desc"), key, "true".equalsIgnoreCase(info.getAttribute("other:ischildtable")), options);
      schema = new Object[] {endpoint, columns.toArray(new ColumnInfo[0])};
      // The pair is stored under the same lower-cased key it was looked up by, so file and
      // resource schemas never share an entry.
      schemas.put(key.toLowerCase(), schema);
      return schema;
    } catch (ConnectorException e) {
      // Connector errors already formed, such as the undefined-table one, pass through unwrapped;
      // any other failure, parse errors included, becomes a TableMetadata error carrying the
      // cause's message.
      throw e;
    } catch (Exception e) {
      throw new ConnectorException("TableMetadata", ErrorFactory.TABLE_METADATA_ERROR + " " + StringUtils.getMessage(e), e);
    }
  }

  /** The schema attributes of a column's sizes: columnsize for text, precision and scale when set. */
  public static String sizeAttributes(int sqlType, int size, int precision, int scale) {
    // Example: VARCHAR of size 255 gives columnsize="255"; a DECIMAL with precision 10 and scale 2
    // gives precision="10" scale="2"; any non-text type with both zero gives an empty string.
    return sqlType == Types.VARCHAR ? "columnsize=\"" + size + "\"" : (precision > 0 ? "precision=\"" + precision + "\" " : "") + (scale > 0 ? "scale=\"" + scale + "\"" : "");
  }

  /** The other:* attributes of an element, and the named plain one, as name=value options. */
  private static List<String> options(Element element, String plain) {
    List<String> options = new ArrayList<String>();
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      // With plain null only other:* attributes are taken, since no node name equals null.
      if (a.getNodeName().startsWith("other:") || a.getNodeName().equals(plain)) {
        options.add(a.getNodeName() + "=" + a.getNodeValue());
      }
    }
    return options;
  }

  /** The table's description; a child table is hidden unless IncludeChildTables is true. */
  public static ServiceEndpoint getTableInfo(ConfigProperties connection, String catalog, String schema, String table, boolean resolve, boolean required) {
    ServiceEndpoint endpoint = (ServiceEndpoint) loadSchema(connection, table)[0];
    boolean includeChildTables = StringUtils.toBoolean(connection.getProperty("IncludeChildTables"), false);
    // When IncludeChildTables is true, an optional endpoint is returned as a copy with that flag
    // cleared; otherwise the cached endpoint itself is returned, shared with every other caller.
    return endpoint.isOptional() && includeChildTables ? ServiceEndpoint.copyWith(endpoint, endpoint.getName(), endpoint.getType(),
        endpoint.getPrefix(), endpoint.getNamespace(), endpoint.getDocumentation(), endpoint.getLocation(), false) : endpoint;
  }

  public static ServiceEndpoint getTableDefinition(ConfigProperties connection, String catalog, String schema, String table, boolean resolve, boolean required) {
    return getTableInfo(connection, catalog, schema, table, resolve, required);
  }

  public static ServiceEndpoint getEndpoint(ConfigProperties connection, String catalog, String schema, String table, boolean resolve, boolean required) {
    return getTableInfo(connection, catalog, schema, table, resolve, required);
  }

  public static ServiceEndpoint buildEndpoint(ConfigProperties connection, String catalog, String schema, String table, boolean resolve, boolean required) {
    return getTableInfo(connection, catalog, schema, table, resolve, required);
  }

  public static ServiceEndpoint resolveEndpoint(ConfigProperties connection, String table, boolean required) {
    return getTableInfo(connection, null, null, table, true, required);
  }

  /** The table's columns, with the custom fields that the metadata lists. */
  public static ColumnInfo[] getColumns(ConnectionContext context, String table) {
    try {
      // Unlike getTableColumns, this path asks SchemaMetadata, and wraps failures the same way
      // loadSchema does.
      return new SchemaMetadata(context.getMetadata()).getColumns(table);
    } catch (ConnectorException e) {
      throw e;
    } catch (Exception e) {
      throw new ConnectorException("TableMetadata", ErrorFactory.TABLE_METADATA_ERROR + " " + StringUtils.getMessage(e), e);
    }
  }

  public static ColumnInfo[] getTableColumns(ConfigProperties connection, String table) {
    // The array returned is the cached one, shared by every caller asking for this table.
    return (ColumnInfo[]) loadSchema(connection, table)[1];
  }

  public static ColumnCollection getColumns(ConnectionProperties connection, String table) {
    return new ColumnCollection((ColumnInfo[]) loadSchema(connection, table)[1]);
  }

  public static ColumnCollection getColumnCollection(ConnectionProperties connection, String table) {
    return getColumns(connection, table);
  }

  public static ColumnCollection getColumnMetadata(ConnectionContext context, String table) {
    return getColumns(context.getMetadata(), table);
  }

  public static ColumnCollection getColumnDefinitions(ConnectionContext context, String table) {
    return getColumnMetadata(context, table);
  }

  public static ColumnCollection getRecordDefinition(ConnectionContext context, String table) {
    return getColumnMetadata(context, table);
  }

  public static ColumnCollection buildRecordDefinition(ConnectionContext context, String table) {
    return getColumnMetadata(context, table);
  }

  /** The value the condition sets the named column equal to, through its ANDs, or null. */
  public static String findValue(ExpressionNode condition, String column) {
    // Searches the left side of an AND first, then the right. Example: for a = 1 AND b = 'x',
    // looking for b gets null from the left and x from the right; an OR is not searched and gives
    // null.
    if (condition instanceof BooleanExpression && ((BooleanExpression) condition).getOperator() == LogicalOperator.And) {
      String value = findValue(((BooleanExpression) condition).getLeft(), column);
      return value != null ? value : findValue(((BooleanExpression) condition).getRight(), column);
    }
    // Only the form column = literal counts, with the column on the left; a NULL literal gives
    // null, and other values are rendered with US locale conventions.
    if (condition instanceof ComparisonExpression && ((ComparisonExpression) condition).getOperator() == ComparisonOperator.EQUAL
        && ((ComparisonExpression) condition).getLeft() instanceof ColumnReference && ((ComparisonExpression) condition).getRight() instanceof LiteralExpression
        && column.equalsIgnoreCase(((ComparisonExpression) condition).getLeft().getName())) {
      TypedValue value = ((ComparisonExpression) condition).getRight().getValue();
      return value == null || value.getType() == DataTypeKind.NULL ? null : value.asString("", java.util.Locale.US);
    }
    return null;
  }

  /** The names of the columns a condition refers to. */
  public static List<String> getColumnNames(ExpressionNode condition) {
    List<String> names = new ArrayList<String>();
    // Walks both sides of every operator node, so a column named twice appears twice and literals
    // add nothing.
    if (condition instanceof ColumnReference) {
      names.add(condition.getName());
    } else if (condition instanceof OperatorExpression) {
      names.addAll(getColumnNames(((OperatorExpression) condition).getLeft()));
      names.addAll(getColumnNames(((OperatorExpression) condition).getRight()));
    }
    return names;
  }

  /** The column of that name, ignoring case, or null. */
  public static ColumnDefinition findColumnDefinition(String name, ColumnCollection columns) {
    // The first column whose name matches wins.
    for (ColumnInfo column : columns.getColumns()) {
      if (column.getName().equalsIgnoreCase(name)) {
        return column;
      }
    }
    return null;
  }

  /** The aliases (else names) of the select list's calls of the function. */
  public static List<String> getFunctionColumns(String function, SelectStatement select) {
    List<String> result = new ArrayList<String>();
    for (ResolveRequest column : select.getColumns()) {
      // The function name is matched without regard to case, and each matching call adds one
      // entry.
      if (column instanceof FunctionCall && column.getName().equalsIgnoreCase(function)) {
        result.add(column.getAlias());
      }
    }
    return result;
  }

  /** Writes the count into each count column of the row. */
  public static void writeCount(List<String> countFields, String count, ConfigSource row) {
    for (String field : countFields) {
      row.set(field, count);
    }
  }

  /** Copies the connection's settings into a request's parameters. */
  public static void apply(ConfigSource params, ConnectionProperties connection) {
    for (String name : connection.getNames()) {
      Object value = connection.getObject(name);
      // Only String values are copied, under the lower-case names the connection stores them by;
      // other objects stay out of the parameters.
      if (value instanceof String) {
        params.set(name, (String) value);
      }
    }
  }
}
