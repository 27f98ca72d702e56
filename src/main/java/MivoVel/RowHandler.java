package MivoVel;

/**
 * Takes each record a reader has just created in the context, instead of the reader submitting it.
 */
public interface RowHandler {
    void handleRow(ConnectionContext context) throws ConnectorException;

    void handleColumns(ConnectionContext context) throws ConnectorException;
}
