package MivoVel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A push tokenizer for JSON: text goes in whole (setInput, parse) or piece by piece (parseChars)
 * and events go to the handler. The root value is the element "json" and each property an
 * element of its name; "{" and "[" are elements of their own (their events fire only with
 * FireEventsOnBrackets=True) and end as "}" and "]". An array element that is not itself an array
 * ends with the name "".
 * End events fire before the element leaves the name stack unless
 * FireEndElementBeforeStackUpdate=False. InputFormat other than 0 reads one value after another
 * (line-delimited JSON). Bad input throws an exception whose message starts "Invalid JSON".
 */
public class JsonTokenizer {
    private static final int VALUE = 0, KEY = 1, COLON = 2, NEXT = 3, STRING = 4, LITERAL = 5, DONE = 6;

    private final JsonEventHandler handler;
    private final Hashtable<String, String> settings = new Hashtable<String, String>();
    /** Element names from the root down; counts holds the number of values ended in each. */
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<Integer> counts = new ArrayList<Integer>();
    private final StringBuilder token = new StringBuilder();
    private boolean strict = true;
    private String input = "";
    private int state;
    private boolean keyString;
    private boolean escaped;
    private int tokenType;
    private long position;

    public JsonTokenizer(JsonEventHandler handler) {
        this.handler = handler;
    }

    /** When strict, raw control characters inside strings are rejected. */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    /** Sets an option written "Key=Value". */
    public void config(String setting) {
        int eq = setting.indexOf('=');
        settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
    }

    private boolean option(String key, boolean defaultValue) {
        String value = settings.get(key);
        return value == null ? defaultValue : value.equalsIgnoreCase("true");
    }

    public void setInput(String input) {
        this.input = input;
        names.clear();
        counts.clear();
        state = VALUE;
        position = 0;
    }

    /** Parses the whole input set with setInput. */
    public void parse() throws Exception {
        parseChars(input.toCharArray(), 0, input.length());
        if (state == LITERAL) {
            endLiteral();
        }
        if (state != DONE && !(state == VALUE && names.isEmpty() && position > 0 && isLineFormat())) {
            throw new Exception("Invalid JSON: unexpected end of input at position " + position + ".");
        }
    }

    /** Parses the next piece of the input; a document may be split anywhere. */
    public void parseChars(char[] chars, int offset, int count) throws Exception {
        for (int i = offset; i < offset + count; i++, position++) {
            feed(chars[i]);
        }
    }

    /** 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null: the value started or ended last. */
    public int getTokenType() {
        return tokenType;
    }

    public int getDepth() {
        return names.size();
    }

    public String getNameAt(int level) {
        return names.get(level);
    }

    /** How many values have ended directly inside the element at level. */
    public int getElementCount(int level) {
        return level >= 0 && level < counts.size() ? counts.get(level) : 0;
    }

    private boolean isLineFormat() {
        String format = settings.get("inputformat");
        return format != null && !format.equals("0");
    }

    private void feed(char c) throws Exception {
        if (state == STRING) {
            token.append(c);
            if (escaped) {
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == '"') {
                endString();
            } else if (c < 0x20 && strict) {
                throw invalid(c);
            }
            return;
        }
        if (state == LITERAL) {
            if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '+') {
                token.append(c);
                return;
            }
            endLiteral();
        }
        if (Character.isWhitespace(c)) {
            return;
        }
        String top = names.isEmpty() ? null : names.get(names.size() - 1);
        switch (state) {
            case DONE:
                if (!isLineFormat()) {
                    throw invalid(c);
                }
                // fall through: the next value of line-delimited input
            case VALUE:
                if (c == ']' && "[".equals(top) && count() == 0) {
                    closeContainer();
                } else {
                    startValue(c);
                }
                break;
            case KEY:
                if (c == '"') {
                    keyString = true;
                    token.setLength(0);
                    token.append(c);
                    state = STRING;
                } else if (c == '}' && count() == 0) {
                    closeContainer();
                } else {
                    throw invalid(c);
                }
                break;
            case COLON:
                if (c != ':') {
                    throw invalid(c);
                }
                state = VALUE;
                break;
            default:
                if (c == ',') {
                    state = "{".equals(top) ? KEY : VALUE;
                } else if (c == '}' && "{".equals(top) || c == ']' && "[".equals(top)) {
                    closeContainer();
                } else {
                    throw invalid(c);
                }
        }
    }

    private Exception invalid(char c) {
        return new Exception("Invalid JSON: unexpected '" + c + "' at position " + position + ".");
    }

    private int count() {
        return counts.get(counts.size() - 1);
    }

    private void push(String name) {
        names.add(name);
        counts.add(0);
    }

    private void startValue(char c) throws Exception {
        if (names.isEmpty()) {
            handler.onStartDocument();
            push("json");
            handler.onStartElement("json");
        }
        if (c == '{' || c == '[') {
            tokenType = c == '{' ? 0 : 1;
            push(String.valueOf(c));
            if (option("fireeventsonbrackets", false)) {
                handler.onStartElement(String.valueOf(c));
            }
            state = c == '{' ? KEY : VALUE;
        } else if (c == '"') {
            keyString = false;
            token.setLength(0);
            token.append(c);
            state = STRING;
        } else if (c == '-' || Character.isLetterOrDigit(c)) {
            token.setLength(0);
            token.append(c);
            state = LITERAL;
        } else {
            throw invalid(c);
        }
    }

    private void endString() {
        if (keyString) {
            String name = StringUtils.unescapeJson(token.toString(), true);
            push(name);
            handler.onStartElement(name);
            state = COLON;
        } else {
            tokenType = 2;
            handler.onValue(token.toString());
            valueEnded();
        }
    }

    private void endLiteral() throws Exception {
        String text = token.toString();
        if (text.equals("true") || text.equals("false")) {
            tokenType = 4;
        } else if (text.equals("null")) {
            tokenType = 5;
        } else if (text.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
            tokenType = 3;
        } else {
            throw new Exception("Invalid JSON: unexpected '" + text + "' at position " + position + ".");
        }
        handler.onValue(text);
        valueEnded();
    }

    private void closeContainer() {
        String top = names.get(names.size() - 1);
        tokenType = top.equals("{") ? 0 : 1;
        end(top.equals("{") ? "}" : "]", option("fireeventsonbrackets", false));
        valueEnded();
    }

    /** Fires the end of the top element (when fire is set) and takes it off the stack. */
    private void end(String name, boolean fire) {
        boolean before = option("fireendelementbeforestackupdate", true);
        if (fire && before) {
            handler.onEndElement(name);
        }
        names.remove(names.size() - 1);
        counts.remove(counts.size() - 1);
        if (fire && !before) {
            handler.onEndElement(name);
        }
    }

    /** A value has ended inside the element now on top: an array, a property or the root. */
    private void valueEnded() {
        int level = names.size() - 1;
        String top = names.get(level);
        if (top.equals("[")) {
            counts.set(level, counts.get(level) + 1);
            if (tokenType != 1) {
                handler.onEndElement("");
            }
            state = NEXT;
        } else if (level == 0) {
            end(top, true);
            handler.onEndDocument();
            state = DONE;
        } else {
            end(top, true);
            counts.set(level - 1, counts.get(level - 1) + 1);
            state = NEXT;
        }
    }
}
