/*
 * Builds JDBC-style metadata for a connection from .rsd schema files. The api:info element of
 * every file is loaded once, lazily and under a lock, into a map keyed by name. Tables are the
 * entries without other:operation, and procedures are those with it. Table columns come from
 * ConnectionSetup, plus custom fields read through ColumnMetadataReader. describe maps a
 * DatabaseMetaData call name and its arguments onto the row builders and wraps the rows in a
 * QueryResult of text columns. Name filters are SQL LIKE patterns applied through matches.
 */
package MivoVel;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The tables and procedures of a connection, from the schema files the queries use: the .rsd files
 * of the Location folder, then the driver's own in /schema. A file whose api:info names an
 * other:operation is a procedure: its input elements are its parameters, its attr elements its
 * result columns. Custom fields come from ColumnMetadataReader.
 */
public class SchemaMetadata {
  private final ConnectionProperties connection;
  /**
   * Null until the first call to infos; after that it holds the loaded map, which is never
   * reloaded.
   */
  private Map<String, Element> infos;

  public SchemaMetadata(ConnectionProperties connection) {
    this.connection = connection;
  }

  /** The api:info element of each schema, by name in lower case; Location's first. */
  private synchronized Map<String, Element> infos() throws Exception {
    if (infos == null) {
      infos = new TreeMap<String, Element>();
      String location = connection.getProperty("Location");
      // Location is read first, and read skips names already in the map, so a Location file
      // replaces the driver's schema of the same name.
      if (!StringUtils.isEmpty(location) && new File(ConnectionProperties.resolvePath(location)).isDirectory()) {
        read(Paths.get(ConnectionProperties.resolvePath(location)));
      }
      // Paths.get on a jar URI needs that jar's file system to be open, so one is opened here. If
      // one is already open, the exception is caught and the existing one is used.
      URI uri = SchemaMetadata.class.getResource("/schema").toURI();
      if ("jar".equals(uri.getScheme())) {
        try {
          FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
        } catch (FileSystemAlreadyExistsException e) {
          // opened before
        }
      }
      read(Paths.get(uri));
    }
    return infos;
  }

  private void read(Path folder) throws Exception {
    try (Stream<Path> files = Files.list(folder)) {
      for (Path file : (Iterable<Path>) files::iterator) {
        String name = file.getFileName().toString();
        // Only .rsd files are kept, and _internal.rsd files are excluded. Keys drop the extension
        // and are lower-cased, so Customer.rsd becomes customer, and a name already present is
        // skipped.
        if (name.toLowerCase().endsWith(".rsd") && !name.toLowerCase().endsWith("_internal.rsd") && !infos.containsKey(name.substring(0, name.length() - 4).toLowerCase())) {
          try (InputStream in = Files.newInputStream(file)) {
            // Only the first api:info element of each file is kept.
            infos.put(name.substring(0, name.length() - 4).toLowerCase(), (Element) DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(in).getElementsByTagName("api:info").item(0));
          }
        }
      }
    }
  }

  private static boolean matches(String pattern, String name) {
    // Turns a LIKE pattern into a regular expression: other non-word characters are escaped, %
    // becomes .* and _ becomes ., and both sides are lower-cased. For example, cust% matches
    // Customer, while a.b matches only a literal dot. A null pattern matches everything.
    return pattern == null || name.toLowerCase().matches(pattern.toLowerCase().replaceAll("([^%_\\w])", "\\\\$1").replace("%", ".*").replace("_", "."));
  }

  /** TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS of the tables matching the pattern. */
  public List<Object[]> getTables(String schema, String pattern) throws Exception {
    List<Object[]> rows = new ArrayList<Object[]>();
    // Values come out in TreeMap key order, so tables are listed by lower-case name.
    for (Element info : infos().values()) {
      String name = info.getAttribute("title");
      // Procedures and tables whose table info is optional are left out.
      if (!info.hasAttribute("other:operation") && matches(pattern, name)
          && !ConnectionSetup.getTableInfo(connection, null, null, name, false, true).isOptional()) {
        rows.add(new Object[] {ProviderMetadata.datasourceName, schema, name, "TABLE", info.getAttribute("desc")});
      }
    }
    return rows;
  }

  /**
   * The columns of a table: its schema's, then, with IncludeCustomFieldColumns, the custom fields
   * of a custom record (other:recordtype) or of a table with an _internal.rsd in Location.
   */
  public ColumnInfo[] getColumns(String table) throws Exception {
    // The schema's columns are copied into a growable list so custom fields can be appended.
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>(Arrays.asList(ConnectionSetup.getTableColumns(connection, table)));
    ServiceEndpoint endpoint = ConnectionSetup.getTableInfo(connection, null, null, table, false, true);
    // IncludeCustomFieldColumns defaults to true. Custom fields are read only when the table has a
    // record type option or Location holds its _internal.rsd.
    if (connection.getBoolean("IncludeCustomFieldColumns", true) && (!StringUtils.isEmpty(endpoint.findOption(RecordConstants.RECORD_TYPE))
        || new RecordDefinitionReader(connection, null).findFile(table + "_internal.rsd") != null)) {
      // ColumnMetadataReader takes the table from the fresh context's tablename parameter and
      // leaves one row per field in the context's rows.
      ConnectionContext context = new ConnectionContext(new ConfigSource());
      context.setObject("connection", connection);
      context.getParams().set("tablename", table);
      new ColumnMetadataReader().loadColumns(context);
      for (ConfigSource field : context.getRows()) {
        String type = field.get("SystemDataType");
        // a search reads a custom field's value from the record's customFieldList by its script id
        String scriptId = StringUtils.ifNull(field.get(ColumnMetadataReader.internalIdKey), field.get("ColumnName"));
        List<String> options = new ArrayList<String>(List.of("other:iscustom=true", "other:scriptid=" + scriptId, "other:internalcolumnname=" + scriptId));
        if ("true".equals(field.get("IsKey"))) options.add("key=true");
        // Ordinals continue after the schema's columns. A key field gets nullable 0 and other
        // fields 1, and the size falls back to 2000 when ColumnSize gives no number.
        columns.add(new ColumnInfo(columns.size() + 1, ProviderMetadata.datasourceName, "", endpoint.getName(), "", field.get("ColumnName"),
            field.get("Description"), TypeMapper.mapTypeName(type), StringUtils.parseInt(field.get("NumericPrecision"), 0),
            StringUtils.parseInt(field.get("NumericScale"), 0), StringUtils.parseInt(field.get("ColumnSize"), 2000),
            "true".equals(field.get("IsKey")) ? 0 : 1, false, false, false, false, true, true, false, type, null, options));
      }
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  /**
   * The result of a DatabaseMetaData call (getTables, getColumns, getPrimaryKeys, getProcedures,
   * getProcedureColumns) with its arguments, in the connection's one schema.
   */
  public static QueryResult describe(ConnectionProperties connection, String call, Object[] args) throws Exception {
    ProcedureContext catalog = new ProcedureContext(connection);
    SchemaEntry schema = catalog.schemas.get(0);
    // args[1] is the schema pattern, args[2] the table or procedure pattern and args[3] the column
    // pattern. A schema pattern that misses the one schema leaves the rows empty, but the column
    // names are still returned.
    boolean inSchema = matches((String) args[1], schema.name);
    List<Object[]> rows = new ArrayList<Object[]>();
    String[] names;
    switch (call) {
      case "getTables":
        names = new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"};
        rows = inSchema ? schema.metadata.getTables(schema.name, (String) args[2]) : rows;
        break;
      case "getColumns":
        names = new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
          "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
          "ORDINAL_POSITION", "IS_NULLABLE"};
        rows = inSchema ? schema.metadata.getColumnRows(schema.name, (String) args[2], (String) args[3]) : rows;
        break;
      case "getPrimaryKeys":
        names = new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"};
        rows = inSchema ? schema.metadata.getPrimaryKeys(schema.name, (String) args[2]) : rows;
        break;
      case "getProcedures":
        names = new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "REMARKS", "PROCEDURE_TYPE"};
        rows = inSchema ? schema.metadata.getProcedureRows(schema.name, (String) args[2]) : rows;
        break;
      default:
        // ProcedureParameterQuery's columns
        names = new String[] {"SPECIFIC_CATALOG", "SPECIFIC_SCHEMA", "SPECIFIC_NAME", "ORDINAL_POSITION", "PARAMETER_MODE", "PARAMETER_NAME",
          "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "CHARACTER_OCTET_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE", "CHARACTER_SET_NAME",
          "COLLATION_NAME", "DTD_IDENTIFIER", "ROUTINE_TYPE"};
        // the query takes one schema and one procedure by name, or all
        String procedure = (String) args[2];
        // When the schema matches, no schema filter is passed. A procedure pattern containing %
        // becomes null, which selects every procedure.
        QueryResult parameters = (QueryResult) new ProcedureParameterQuery(catalog, new ProcedureFilter(inSchema ? null : (String) args[1],
            procedure == null || procedure.contains("%") ? null : procedure), columns(names)).buildResult();
        // its rows under JDBC's names: a text's PRECISION is its length in characters, its LENGTH in bytes
        for (ResultRow p : parameters.getRecords()) {
          String mode = p.get("PARAMETER_MODE");
          boolean text = p.get("CHARACTER_MAXIMUM_LENGTH") != null;
          // Modes other than IN, OUT and INOUT map to procedureColumnResult. The radix is always
          // 10 and nullability is reported as unknown.
          rows.add(new Object[] {ProviderMetadata.datasourceName, p.get("SPECIFIC_SCHEMA"), p.get("SPECIFIC_NAME"), p.get("PARAMETER_NAME"),
              "IN".equals(mode) ? DatabaseMetaData.procedureColumnIn : "OUT".equals(mode) ? DatabaseMetaData.procedureColumnOut
              : "INOUT".equals(mode) ? DatabaseMetaData.procedureColumnInOut : DatabaseMetaData.procedureColumnResult,
              TypeMapper.mapTypeName(p.get("DATA_TYPE")), p.get("DATA_TYPE"), p.get(text ? "CHARACTER_MAXIMUM_LENGTH" : "NUMERIC_PRECISION"),
              p.get(text ? "CHARACTER_OCTET_LENGTH" : "NUMERIC_PRECISION"), p.get("NUMERIC_SCALE"), 10, DatabaseMetaData.procedureNullableUnknown,
              null, null, null, null, p.get("CHARACTER_OCTET_LENGTH"), p.get("ORDINAL_POSITION"), "", p.get("SPECIFIC_NAME")});
        }
        // names is reassigned after the rows are built, so the result carries the
        // getProcedureColumns names instead of the query's.
        names = new String[] {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME",
          "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
          "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME"};
    }
    return new QueryResult(columns(names), rows);
  }

  private static ColumnDefinition[] columns(String[] names) {
    ColumnDefinition[] columns = new ColumnDefinition[names.length];
    for (int i = 0; i < names.length; i++) {
      // Every metadata column is declared as VARCHAR with type name string, whatever the values
      // hold.
      columns[i] = new ColumnDefinition(i + 1, "", "", "", "", names[i], "", Types.VARCHAR, 0, 0, 0, 1, false, true, false, false, false, false, false, "string", null, null);
    }
    return columns;
  }

  static boolean isKey(ColumnInfo column) {
    // Only the exact option text key=true counts, and a column with no options is never a key.
    return column.getOptions() != null && Arrays.asList(column.getOptions()).contains("key=true");
  }

  /** The rows of DatabaseMetaData.getColumns for the tables and columns matching the patterns. */
  public List<Object[]> getColumnRows(String schema, String tablePattern, String columnPattern) throws Exception {
    List<Object[]> rows = new ArrayList<Object[]>();
    // Each matching table's columns are fetched anew through getColumns, which may read custom
    // fields again for every table.
    for (Object[] table : getTables(schema, tablePattern)) {
      for (ColumnInfo c : getColumns((String) table[2])) {
        if (matches(columnPattern, c.getName())) {
          // COLUMN_SIZE and CHAR_OCTET_LENGTH both take the column length. IS_NULLABLE is NO only
          // when nullable is 0.
          rows.add(new Object[] {table[0], schema, table[2], c.getName(), c.getSqlType(), c.getTypeName(), c.getLength(), null,
              c.getScale(), 10, c.getNullable(), c.getDescription(), null, null, null, c.getLength(), c.getOrdinal(),
              c.getNullable() == 0 ? "NO" : "YES"});
        }
      }
    }
    return rows;
  }

  /** TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, KEY_SEQ, PK_NAME of the table's keys. */
  public List<Object[]> getPrimaryKeys(String schema, String table) throws Exception {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (ColumnInfo c : getColumns(table)) {
      if (isKey(c)) {
        // KEY_SEQ counts keys in column order starting at 1, and PK_NAME is PK_ plus the table
        // name, for example PK_customer.
        rows.add(new Object[] {ProviderMetadata.datasourceName, schema, table, c.getName(), rows.size() + 1, "PK_" + table});
      }
    }
    return rows;
  }

  public ProcedureInfo[] getProcedures(String catalog, String pattern) throws Exception {
    List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();
    for (Element info : infos().values()) {
      if (info.hasAttribute("other:operation") && matches(pattern, info.getAttribute("title"))) {
        procedures.add(procedure(info));
      }
    }
    return procedures.toArray(new ProcedureInfo[0]);
  }

  /** The procedure of that name; an unknown one is the driver's error. */
  public ProcedureInfo getProcedure(String name) throws Exception {
    // Lookup uses the lower-case name, so case is ignored. An entry that is a table rather than a
    // procedure is also reported as not defined.
    Element info = infos().get(name.toLowerCase());
    if (info == null || !info.hasAttribute("other:operation")) {
      throw ErrorFactory.createException("Core", "The procedure {0} is not defined.", name);
    }
    return procedure(info);
  }

  public ParameterInfo[] getProcedureParameters(String catalog, String schema, String name) throws Exception {
    return getProcedure(name).parameters;
  }

  /** PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, REMARKS, PROCEDURE_TYPE of the procedures. */
  public List<Object[]> getProcedureRows(String schema, String pattern) throws Exception {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (ProcedureInfo p : getProcedures(null, pattern)) {
      // Every procedure is reported as procedureReturnsResult.
      rows.add(new Object[] {ProviderMetadata.datasourceName, schema, p.getName(), p.description, DatabaseMetaData.procedureReturnsResult});
    }
    return rows;
  }

  private static ProcedureInfo procedure(Element info) {
    String name = info.getAttribute("title");
    List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
    for (Node n = info.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Only direct children of api:info are read. input elements become mode 1 parameters and
      // attr elements mode 4, in document order.
      if (n instanceof Element && (((Element) n).getTagName().equals("input") || ((Element) n).getTagName().equals("attr"))) {
        Element e = (Element) n;
        String type = StringUtils.valueOrDefault(e.getAttribute("xs:type"), "string");
        // Non-VARCHAR types get precision 15 and text gets 0. columnsize falls back to 2000
        // through parseInt's default.
        int sqlType = TypeMapper.mapTypeName(type);
        // parameters.size() + 1 is evaluated before the add, so the parameter and its column share
        // the same 1-based ordinal.
        parameters.add(new ParameterInfo(name, parameters.size() + 1, e.getTagName().equals("input") ? 1 : 4, "true".equals(e.getAttribute("required")),
            new ColumnInfo(parameters.size() + 1, ProviderMetadata.datasourceName, "", name, "", e.getAttribute("name"), e.getAttribute("desc"),
            sqlType, sqlType == Types.VARCHAR ? 0 : 15, 0, StringUtils.parseInt(e.getAttribute("columnsize"), 2000), 1, false, false, false, false,
            true, true, false, type, null, null)));
      }
    }
    return new ProcedureInfo(name, info.getAttribute("desc"), info.getAttribute("other:operation"), parameters.toArray(new ParameterInfo[0]));
  }
}
