package MivoVel;

/**
 * A script that cannot be compiled; the message ends with the line of the node at fault.
 */
class ParseException extends ConnectorException {
    ParseException(String code, String message, Node node) {
        super(code, node == null ? message : message + " (line " + node.position + ")");
    }
}
