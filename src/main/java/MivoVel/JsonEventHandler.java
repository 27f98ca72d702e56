package MivoVel;

/**
 * Receives the events of a JsonTokenizer. Elements are the root ("json"), property names and,
 * when brackets fire events, "{", "[", "}" and "]"; an array element ends with the name "".
 */
public interface JsonEventHandler {
    /** A scalar as written: strings keep their quotes and escapes. */
    void onValue(String value);

    void onEvent(int event, String name);

    void onComment(String value);

    void onCData(String value);

    void onStartDocument();

    void onEndDocument();

    void onStartElement(String name);

    void onEndElement(String name);
}
