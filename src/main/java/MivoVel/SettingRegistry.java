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
      case "reporting": return new NetSuiteConnectionProperties2();
      case "spreadsheet": return new NetSuiteConnectionProperties3();
      case "integration": return new NetSuiteConnectionProperties4();
      case "embedded": return new NetSuiteConnectionProperties5();
      case "enterprisehub": return new NetSuiteConnectionProperties6();
      case "cloudhub": return new NetSuiteConnectionProperties7();
      case "sync": return new NetSuiteConnectionProperties8();
      default: return new ConnectionProperties2();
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
