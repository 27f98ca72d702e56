package MivoVel;

/**
 * NetSuiteRequestBuilder under the name the posting summary uses, with its other spellings of
 * the builder's members.
 */
public class NetsuiteConnector extends NetSuiteRequestBuilder {

    protected static String readVersion(ConfigProperties config) throws ScriptException {
        return getVersionFromConfig(config);
    }

    protected void execute(Operation operation, ConnectionContext context, ConfigSource source, Describable columns) throws ScriptException {
        executeRequest(operation, context, source, columns);
    }

    public void log(ConnectionContext context, String message, String logger) throws ScriptException {
        logMessage(context, message, logger);
    }
}
