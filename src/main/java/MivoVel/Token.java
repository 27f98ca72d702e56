package MivoVel;

/**
 * A token read by a Lexer; value is null at the end of the input.
 */
class Token {
    public final String value;

    Token(String value) {
        this.value = value;
    }

    public boolean is(String text) {
        return text.equals(value);
    }
}
