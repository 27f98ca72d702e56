package MivoVel;

/**
 * SOAP getCustomizationId of the type "customizationtype" (entityCustomField, customRecordType
 * ...), with inactive ones when "includeinactives" is true: a row for each
 * (customizationref_internalid, customizationref_scriptid, customizationref_type, name).
 */
public class GetCustomizationBasicInformationOperation extends ParsedSoapOperation {
  @Override
  protected String operationName() {
    return "getCustomizationId";
  }

  @Override
  protected String body(ConfigSource params) {
    return "<platformMsgs:customizationType getCustomizationType=\"" + StringUtils.escapeXml(params.get("customizationtype"))
        + "\"/>" + element("platformMsgs:includeInactives", StringUtils.valueOrDefault(params.get("includeinactives"), "false"));
  }

  @Override
  protected String[] recordPaths(ConfigSource params) {
    return new String[] {"getcustomizationidresult/customizationreflist/customizationref"};
  }
}
