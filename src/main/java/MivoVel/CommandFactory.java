package MivoVel;

/**
 * Builds the commands the driver runs itself: with flag 128, or for SELECT * of a temporary table
 * (Table#TEMP, as bulk INSERTs fill it), a MemoryQueryStatement; null for any other statement.
 */
public class CommandFactory implements QueryFactory {
  @Override
  public QueryCommand create(ConnectionProperties cp, int flags, String queryText) throws Exception {
    Query query = Query.parse(queryText);
    SelectStatement select = query.getSelect();
    if (query.getType() != RequestType.SELECT || !((flags & 128) != 0 || select.getTableName().toLowerCase().endsWith("#temp"))
        || !select.isSelectAll() || select.getCriteria() != null || !select.getSortItems().isEmpty() || select.getLimitExpression() != null) {
      return null;
    }
    MemoryQueryStatement statement = new MemoryQueryStatement();
    statement.server = new ServerInfo(cp.getDataService());
    statement.memoryOnly = true;
    String table = select.getTableName();
    statement.dataSource = new DataSource(table.toLowerCase().endsWith("#temp") ? table.substring(0, table.length() - 5) : table);
    statement.tableName = table;
    return statement;
  }
}
