package MivoVel;

/**
 * Escapes quotes, backslash, slash and the \n \r \t \b \f controls; every other character is
 * copied unchanged.
 */
class JsonEscaper {
    /** 
     * escape the given String instance to conform to JSON format
     * @param jsonString the String to escape, usually into an "escaped" JSON String representation
     * @return the escaped String, suitable for JSON
     */
    public static String escape(String jsonString) {
        // A null input gives null back rather than an empty string.
        if (jsonString == null)
            return jsonString;
        // The input length is only a starting capacity; the buffer grows as escapes lengthen the
        // text.
        StringBuffer sb = new StringBuffer(jsonString.length());
        escapeTo(jsonString, sb);
        return sb.toString();
    }

    /** 
     * escape the given String instance to conform to JSON format
     * @param jsonString the String to escape, usually into an "escaped" JSON String representation
     * @param sb a StringBuffer, where the escaped JSON String representation will be appended
     */
    public static void escapeTo(String jsonString, StringBuffer sb) {
        // Does nothing if either argument is null.
        if (null == jsonString || null == sb)
            return;
        for (int i = 0; i < jsonString.length(); i++) {
            char ch = jsonString.charAt(i);
            switch (ch) {
            case '"':
                sb.append("\\\"");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '/':
                sb.append("\\/");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            default:
                sb.append(ch);
                break;
            }
        }
    }
}
