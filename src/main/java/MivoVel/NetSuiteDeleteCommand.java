package MivoVel;

/**
 * Runs DELETE statements: the records whose internal ids the WHERE clause names go to deleteList
 * (deleteListAsync with UseAsyncServices), one platformMsgs:baseRef each. One result row per
 * record comes back through addRecord.
 */
public class NetSuiteDeleteCommand extends NetSuiteRequestBuilder implements RecordListener, Describable {

    @Override
    public void execute(ConnectionContext request) throws ConnectorException {
        initialize(request);
        String table = query.getTable().getName();
        ServiceEndpoint endpoint = ConnectionSetup.getEndpoint(connection, null, null, table, true, true);
        NetsuiteQueryTranslator translator = new NetsuiteQueryTranslator();
        translator.registerSearchMetadata(table, endpoint);
        translator.registerRecordDefinition(table, ConnectionSetup.getRecordDefinition(request, table));
        ConfigSource keys = translator.buildSearchOptions(query.getTable(), context);
        if (keys.count("internalid") == 0) {
            throw JapaneseMessages.createException("500", "The internal id of the record to delete is required: {0}.", new Object[] {query.getQueryText()});
        }
        // The record type is the table's name with a lower-case first letter: Customer gives customer.
        String type = endpoint.getPrefix().substring(0, 1).toLowerCase() + endpoint.getPrefix().substring(1);
        for (int i = 0; i < keys.count("internalid"); i++) {
            requestParams.add("baseref", ParsedSoapOperation.reference("platformMsgs:baseRef", "RecordRef", keys.getValue("internalid", i), type));
        }
        recordList.clear();
        executeRequest(connection.getBoolean("UseAsyncServices", false) ? new DeleteListAsyncOperation() : new DeleteListOperation(), context, requestParams, this);
        request.setColumn("@affectedrows", "" + recordList.size());
        request.writeRow();
    }

    @Override
    public void addRecord(ConfigSource row) throws ConnectorException {
        recordList.add(row);
    }
}
