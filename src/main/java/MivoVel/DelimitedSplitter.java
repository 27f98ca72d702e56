/*
 * Scans text once, character by character, building the current value and row. The separator ends
 * a value, lineEnd ends both the value and the row, and a quote only opens quoting at the start of
 * a value. For example, with separator ",", the text a,"b,""c""" then CRLF then x gives the rows
 * [a, b,"c"] and [x].
 */
package MivoVel;

import java.util.Vector;

/**
 * Splits delimited text into rows of values. A value may be wrapped in double quotes to hold the
 * separator or line end; "" inside quotes is one quote.
 */
public class DelimitedSplitter {
    private final String text;
    private final String separator;
    private final String lineEnd;
    private final boolean trim;

    public DelimitedSplitter(String text, String separator, boolean trim) {
        // The line end defaults to CRLF.
        this(text, separator, "\r\n", trim);
    }

    public DelimitedSplitter(String text, String separator, String lineEnd, boolean trim) {
        // Null text is treated as empty, which gives no rows.
        this.text = text == null ? "" : text;
        this.separator = separator;
        this.lineEnd = lineEnd;
        this.trim = trim;
    }

    /**
     * A Vector of rows, each a Vector of String values; empty text gives no rows.
     */
    public Vector<Vector<String>> split() {
        Vector<Vector<String>> rows = new Vector<Vector<String>>();
        Vector<String> row = new Vector<String>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (quoted) {
                // A doubled quote is checked before the closing quote, so "" inside quotes adds
                // one quote and stays quoted.
                if (c == '"' && text.startsWith("\"\"", i)) {
                    value.append('"');
                    i += 2;
                    continue;
                }
                if (c == '"') quoted = false;
                else value.append(c);
                i++;
            } else if (c == '"' && value.length() == 0) {
                quoted = true;
                i++;
            } else if (text.startsWith(separator, i)) {
                row.add(take(value));
                i += separator.length();
            } else if (text.startsWith(lineEnd, i)) {
                row.add(take(value));
                rows.add(row);
                row = new Vector<String>();
                i += lineEnd.length();
            } else {
                value.append(c);
                i++;
            }
        }
        // Text without a final lineEnd still yields its last row; text ending in lineEnd adds no
        // empty row.
        if (value.length() > 0 || row.size() > 0) {
            row.add(take(value));
            rows.add(row);
        }
        return rows;
    }

    private String take(StringBuilder value) {
        // Trimming runs after the quotes are removed, so spaces inside quotes are trimmed too.
        String result = trim ? value.toString().trim() : value.toString();
        value.setLength(0);
        return result;
    }
}
