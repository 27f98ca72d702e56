package MivoVel;

/**
 * A function over text arguments, with its help as rsb:info XML.
 */
public interface ScalarFunction {

    String evaluate(String[] args) throws ConnectorException;

    String getHelpXml();
}
