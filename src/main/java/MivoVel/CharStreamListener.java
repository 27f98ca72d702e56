package MivoVel;

/**
 * Takes text in pieces as it arrives, then the end of the input.
 */
public interface CharStreamListener {
    void feedAll(char[] chars) throws Exception;

    void feedChars(char[] chars, int offset, int count) throws Exception;

    void onEndOfInput();

    void finishInput() throws Exception;
}
