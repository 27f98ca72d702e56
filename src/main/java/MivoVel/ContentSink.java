package MivoVel;

/**
 * Receives the events of an XmlAttributes parse. Elements are reported with their prefix, local
 * name and qualified name; the flag is true for an empty-element tag. Attributes of the element
 * just started are read from the parser.
 */
public interface ContentSink {
    void startElement(String prefix, String localName, String qName, boolean empty);

    void endElement(String prefix, String localName, String qName, boolean empty);

    void characters(String text);

    default void onComment(String text) {}

    default void onProcessingInstruction(String target, String data) {
        onProcessingInstruction(data.length() == 0 ? target : target + " " + data);
    }

    default void onProcessingInstruction(String text) {}

    default void onCdataStart(String text) {}

    default void onCdataEnd(String text) {}

    default void onCdata(String text) {}

    default void onDocumentStart(String text) {}

    default void onDocumentEnd(String text) {}

    default void onWarning(int code, String text) {}

    default void onAttributes(String name, String[] values) {}

    default void onNotation(String name, String id) {}

    default void onUnparsedEntity(String name, String id) {}

    default void onEntityStart(String name) {}

    default void onEntityEnd(String name) {}

    default void onInstruction(String name, String[] values) {}

    default void onPrefixEnd(String prefix, String uri) {}
}
