package MivoVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a stored procedure: the operation its schema names (NetSuiteRequestBuilder.getOperation,
 * or RestletSchemaWriter for CreateRestletSchema) with the inputs as parameters. Others than the
 * OAuth steps and RESTlet writers go through the builder, with the connection's settings,
 * credentials and session; the rows become the result, with the schema's result columns first.
 */
public class NetSuiteProcedure extends NetSuiteRequestBuilder {
  /**
   * names[i] is the input values[i] is given for; a null name takes the procedure's next input.
   * A required input left empty is the driver's error.
   */
  public static QueryResult execute(ConnectionProperties connection, String name, List<String> names, List<String> values) throws Exception {
    ProcedureInfo procedure = new SchemaMetadata(connection).getProcedure(name);
    ConnectionContext context = new ConnectionContext(new ConfigSource());
    context.setObject("connection", connection);
    List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    List<ParameterInfo> inputs = new ArrayList<ParameterInfo>();
    for (ParameterInfo p : procedure.parameters) {
      if (p.getMode() == 1) {
        inputs.add(p);
      } else {
        columns.add(new ColumnDefinition(columns.size() + 1, "", "", procedure.getName(), "", p.getName(), "", p.getType(), 0, 0, 0, 1,
            false, true, false, false, false, false, false, p.getTypeName(), null, null));
      }
    }
    for (int i = 0; i < values.size(); i++) {
      context.getParams().set(names.get(i) != null ? names.get(i) : i < inputs.size() ? inputs.get(i).getName() : "", values.get(i));
    }
    for (ParameterInfo p : inputs) {
      if (p.required && StringUtils.isEmpty(context.getParameter(p.getName()))) {
        throw new NetsuiteSqlException(ErrorFactory.format(ErrorFactory.VALUE_REQUIRED, p.getName()), procedure.getName());
      }
    }
    Operation operation = "CreateRestletSchema".equals(procedure.operation) ? new RestletSchemaWriter() : new NetSuiteRequestBuilder().getOperation(procedure.operation);
    if (operation instanceof OAuthOperation || operation instanceof RestletBase) {
      operation.execute(context);
    } else {
      NetSuiteProcedure builder = new NetSuiteProcedure();
      builder.initialize(context);
      builder.executeRequest(operation, context, builder.requestParams, null);
    }
    if (operation instanceof RestletBase) {
      context.getRows().add(((RestletBase) operation).output);
    }
    // columns the schema does not name follow, in the order the rows give them
    List<String> known = new ArrayList<String>();
    for (ColumnDefinition c : columns) {
      known.add(c.getName().toLowerCase());
    }
    for (ConfigSource row : context.getRows()) {
      for (String column : row.getNames()) {
        if (!known.contains(column.toLowerCase()) && !column.contains("@")) {
          known.add(column.toLowerCase());
          columns.add(new ColumnDefinition(columns.size() + 1, "", "", procedure.getName(), "", column, "", Types.VARCHAR, 0, 0, 0, 1,
              false, true, false, false, false, false, false, "string", null, null));
        }
      }
    }
    return new QueryResult(connection, context.getRows(), columns.toArray(new ColumnDefinition[0]));
  }
}
