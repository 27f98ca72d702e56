package MivoVel;

import java.util.Hashtable;

/**
 * The sublists of the records in the loaded schema of "nsversion", or of the record "tablename"
 * alone: a row for each (tablename, listname, typename); no NetSuite call.
 */
public class DescribeNativeListsOperation implements RecordListener {
  @Override
  public void execute(ConnectionContext context) {
    NetsuiteMetadataConfig config = new NetsuiteMetadataConfig();
    config.initialize(context);
    String table = context.getParameter("tablename");
    Hashtable<String, RecordDefinition> records = NetsuiteMetadataConfig.loadRecords(config.getVersion());
    for (RecordDefinition record : records.values()) {
      if (!(record instanceof RecordGroup) || record.baseType == null || !"Record".equals(record.baseType.name)
          || (!StringUtils.isEmpty(table) && !table.equalsIgnoreCase(record.name))) {
        continue;
      }
      for (RecordDefinition element : ((RecordGroup) record).elements) {
        if (element.typeName.endsWith("List")) {
          context.set("tablename", record.name);
          context.set("listname", element.name);
          context.set("typename", element.typeName);
          context.commit();
        }
      }
    }
  }
}
