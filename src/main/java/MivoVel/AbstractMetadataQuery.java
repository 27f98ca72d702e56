/*
 * Gives subclasses the procedure catalog context, the filter's schema and procedure names, the
 * catalog's logger and the connection properties, all fixed at construction, along with the result
 * columns; each subclass builds its rows in buildResult.
 */
package MivoVel;

/**
 * A query over the catalog's metadata, giving rows with the named columns.
 */
public abstract class AbstractMetadataQuery {
  protected final ProcedureContext catalog;
  protected final String schemaName;
  protected final String procedureName;
  protected final Logger logger;
  protected final String logTag = "Metadata";
  protected final ConnectionProperties session;
  protected final ColumnDefinition[] columns;

  /**
   * The filter's two names are copied here, so later changes to the filter object do not reach
   * this query.
   */
  protected AbstractMetadataQuery(ProcedureContext conn, ProcedureFilter query, ColumnDefinition[] columns) {
    this.catalog = conn;
    this.schemaName = query.schemaName;
    this.procedureName = query.procedureName;
    this.logger = conn.logger;
    this.session = conn.connection;
    this.columns = columns;
  }

  public abstract SessionStore buildResult() throws Exception;
}
