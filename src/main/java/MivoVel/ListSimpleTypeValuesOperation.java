package MivoVel;

/**
 * Loads the WSDL/XSD metadata of the version "nsversion" and gives a row for each value of the
 * simple type "type" (value); no NetSuite call.
 */
public class ListSimpleTypeValuesOperation implements RecordListener {
  @Override
  public void execute(ConnectionContext context) {
    NetsuiteMetadataConfig config = new NetsuiteMetadataConfig();
    config.initialize(context);
    String type = context.getParameter("type");
    RecordDefinition definition = StringUtils.isEmpty(type) ? null : NetSuiteRequestBuilder.findTableDefinition(type, config.getVersion(), false);
    if (definition instanceof SimpleDefinition) {
      for (String value : ((SimpleDefinition) definition).enumerations) {
        context.set("value", value);
        context.commit();
      }
    }
  }
}
