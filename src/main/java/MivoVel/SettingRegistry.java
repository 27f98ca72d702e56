package MivoVel;

/**
 * The property table of each product. Index 0 is this driver's own table; every other product
 * name may prefix a URL ("name:jdbc:netsuite:...") to select its table.
 */
public class SettingRegistry {
  public static String[] productNames = {"jdbc", "odbc", "reporting", "spreadsheet", "integration", "embedded", "enterprisehub", "cloudhub", "sync"};

  private static ConnectionPropertyProvider table(String product) {
    switch (product == null ? "" : product.toLowerCase()) {
      case "odbc": return new NetSuiteConnectionProperties();
      case "reporting": return new ReportingConnectionProperties();
      case "spreadsheet": return new SpreadsheetConnectionProperties();
      case "integration": return new IntegrationConnectionProperties();
      case "embedded": return new EmbeddedConnectionProperties();
      case "enterprisehub": return new EnterpriseHubConnectionProperties();
      case "cloudhub": return new CloudHubConnectionProperties();
      case "sync": return new SyncConnectionProperties();
      default: return new JdbcConnectionProperties();
    }
  }

  /** A fresh cursor on every call, since callers consume it. */
  public static SettingDefinition forProduct(String product) {
    return new SettingDefinition(table(product).getConnectionProperties());
  }

  public static SettingDefinition getDefinition(String name) {
    return forProduct(name);
  }
}
