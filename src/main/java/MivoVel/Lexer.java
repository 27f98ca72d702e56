package MivoVel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits text into tokens: a quoted string (quotes removed), "@", or a run of other characters up
 * to a space or "@".
 */
class Lexer {
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:'([^']*)'|(@)|([^\\s@]+))");
    private final Matcher matcher;
    private Token next;

    Lexer(String text) {
        matcher = TOKEN.matcher(text);
    }

    public Token peek() {
        if (next == null) {
            String value = null;
            if (matcher.lookingAt()) {
                for (int g = 3; g > 0; g--) {
                    if (matcher.group(g) != null) value = matcher.group(g);
                }
                matcher.region(matcher.end(), matcher.regionEnd());
            }
            next = new Token(value);
        }
        return next;
    }

    public Token next() {
        Token token = peek();
        next = null;
        return token;
    }
}
