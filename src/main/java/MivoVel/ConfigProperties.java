package MivoVel;

/**
 * Read access to a connection's properties by name.
 */
public interface ConfigProperties {
  String getProperty(String name);

  /** The tables of that name the schema describes. */
  default ServiceEndpoint[] findEndpoints(String catalog, String schema, String table) {
    return new ServiceEndpoint[] {ConnectionSetup.getTableInfo(this, catalog, schema, table, true, true)};
  }

  default ColumnInfo[] loadColumns(String catalog, String schema, String table) {
    return ConnectionSetup.getTableColumns(this, table);
  }
}
