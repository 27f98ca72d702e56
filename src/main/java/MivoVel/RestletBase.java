package MivoVel;

/**
 * A request builder that calls a RESTlet, with its output row and the Location folder to write
 * schemas into.
 */
public abstract class RestletBase extends NetSuiteRequestBuilder {
  protected SchemaOutput output;

  @Override
  protected void initialize(ConnectionContext context) throws ScriptException {
    super.initialize(context);
    output = new SchemaOutput(ConnectionProperties.resolvePath(StringUtils.valueOrDefault(connection.getProperty("Location"), ".")),
        StringUtils.valueOrDefault(connection.getProperty("Logfile"), "Schema"));
  }
}
