/*
 * Produces one result row for each stored-procedure parameter, with columns named like an
 * information-schema parameters table. `buildResult` picks the schemas (all, or one by name),
 * lists each procedure's parameters through the schema metadata, and turns each parameter into a
 * row with `toParameterRow`. Metadata failures are logged and treated as empty lists, so the query
 * returns partial results instead of failing.
 */
package MivoVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

final class ProcedureParameterQuery extends AbstractMetadataQuery {

  public ProcedureParameterQuery(ProcedureContext conn
                                 , ProcedureFilter query
                                 , ColumnDefinition[] columns) {
    super(conn, query, columns);
  }

  @Override
  public SessionStore buildResult() throws Exception {

    List<ConfigSource> results = new ArrayList<ConfigSource>();

    List<SchemaEntry> schemas = catalog.schemas;
    // A named schema that is not in the catalog leaves the list empty, so the result has no rows.
    if (schemaName != null) {
      schemas = new ArrayList<SchemaEntry>();
      SchemaEntry schemaETry = catalog.findSchema(schemaName);
      if (schemaETry != null) schemas.add(schemaETry);
    }

    for (SchemaEntry schema : schemas) {
      ArrayList<String> procNameList = new ArrayList<String>();

      // A given procedure name is used as is, without checking that it exists; an unknown name
      // simply yields no parameters.
      if (procedureName != null) {
        procNameList.add(procedureName);
      } else {
        ProcedureInfo[] procArray = new ProcedureInfo[0];
        // If listing fails, the error is logged at level 0 when a logger exists, and the empty
        // array makes the schema contribute no rows.
        try {
          procArray = schema.metadata.getProcedures(null, null);
        } catch (Exception e) {
          if (logger != null) {
            logger.log(0, logTag
                , StringUtils.errorMessage(e));
          }
        }
        for (ProcedureInfo proc : procArray) {
          procNameList.add(proc.getName());
        }
      }

      for (String procName : procNameList) {
        ParameterInfo[] params = new ParameterInfo[0];
        try {
          // A failure here skips only this procedure, and the loop continues with the next one.
          params = schema.metadata.getProcedureParameters(null, null, procName);
        } catch (Exception e) {
          if (logger != null) {
            logger.log(0, logTag
                , StringUtils.errorMessage(e));
          }
        }
        for (ParameterInfo param : params) {
          ConfigSource record = toParameterRow(schema, param);
          results.add(record);
        }
      }

    }
    // The rows are wrapped with the session and the column definitions passed to the constructor.
    return new QueryResult(session, results, this.columns);
  }

  /**
   * Builds one parameter row. The catalog is fixed to "def", and character columns and numeric
   * columns are filled in exclusive branches.
   */
  private ConfigSource toParameterRow(SchemaEntry schema
                                    , ParameterInfo param)
      throws ConnectorException {

    ConfigSource out = ResultRecordFactory.create();
    out.setValue("SPECIFIC_CATALOG", "def");
    out.setValue("SPECIFIC_SCHEMA", schema.name);
    out.setValue("SPECIFIC_NAME", param.getProcedureName());
    out.setValue("ORDINAL_POSITION", param.getPosition() + "");
    // These match the JDBC procedure-column codes: 1 in, 2 in/out, 4 out. Other modes, such as
    // return values, leave PARAMETER_MODE unset.
    if (1 == param.getMode()) {
      out.setValue("PARAMETER_MODE", "IN");
    } else if (4 == param.getMode()) {
      out.setValue("PARAMETER_MODE", "OUT");
    } else if (2 == param.getMode()) {
      out.setValue("PARAMETER_MODE", "INOUT");
    }
    out.setValue("PARAMETER_NAME", param.getName());
    out.setValue("DATA_TYPE", param.getTypeName());

    // VARCHAR parameters get character lengths, with the octet length at three bytes per character
    // (100 gives 300). All other types get precision and scale instead.
    if (param.getType() == Types.VARCHAR) {
      out.setValue("CHARACTER_MAXIMUM_LENGTH", param.getLength() + "");
      out.setValue("CHARACTER_OCTET_LENGTH", (param.getLength() * 3) + "");
      //utf8 specific
      out.setValue("CHARACTER_SET_NAME", "utf8");
      out.setValue("COLLATION_NAME", "utf8");
    } else {
      out.setValue("NUMERIC_PRECISION", param.getPrecision() + "");
      out.setValue("NUMERIC_SCALE", param.getScale() + "");
    }

    //this field have to contain a type id/name
    out.setValue("DTD_IDENTIFIER", JdbcTypeConverter.toSqlTypeDefinition(param.getType()
        , param.getLength()
        , Boolean.valueOf(true)));
    out.setValue("ROUTINE_TYPE", "PROCEDURE");

    return out;
  }
}
