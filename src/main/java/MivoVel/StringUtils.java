package MivoVel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers shared by the connector. Several files spell one helper differently; each
 * spelling is here, handing on to one body.
 */
public class StringUtils {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  /** The source tag of errors raised by o: its class name. */
  public static String nameOf(Object o) {
    return o.getClass().getSimpleName();
  }

  public static boolean isEmpty(String s) {
    return isNullOrEmpty(s);
  }

  public static String valueOrDefault(String value, String defaultValue) {
    return isEmpty(value) ? defaultValue : value;
  }

  public static String defaultString(String value, String defaultValue) {
    return valueOrDefault(value, defaultValue);
  }

  public static String ifNull(String value, String defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static int compare(long a, long b) {
    return Long.compare(a, b);
  }

  /** A setting's value as an int; null or unreadable gives the default. */
  public static int getInt(Object value, int defaultValue) {
    return value == null ? defaultValue : parseInt(value.toString(), defaultValue);
  }

  public static boolean getBoolean(Object value, boolean defaultValue) {
    return value == null ? defaultValue : toBoolean(value.toString(), defaultValue);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean isEqual(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static int parseInt(String value, int defaultValue) {
    try {
      return isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static int parseInt(String value) {
    return parseInt(value, 0);
  }

  public static int toInt(String value, int defaultValue) {
    return parseInt(value, defaultValue);
  }

  public static int toInt(String value) {
    return parseInt(value, 0);
  }

  public static double parseDouble(String value, double defaultValue, Locale locale) {
    try {
      return isEmpty(value) ? defaultValue : NumberFormat.getInstance(locale).parse(value.trim()).doubleValue();
    } catch (Exception e) {
      return defaultValue;
    }
  }

  /** "true", "yes", "on" and "1" are true; an empty value gives the default. */
  public static boolean toBoolean(String value, boolean defaultValue) {
    if (isEmpty(value)) {
      return defaultValue;
    }
    String v = value.trim().toLowerCase();
    return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
  }

  public static boolean parseBoolean(String value, boolean defaultValue) {
    return toBoolean(value, defaultValue);
  }

  public static boolean isNumeric(String value) {
    try {
      Double.parseDouble(value.trim());
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** The pieces between separators, empty pieces included. */
  public static String[] split(String value, String separator) {
    List<String> parts = new ArrayList<String>();
    int start = 0, at;
    while ((at = value.indexOf(separator, start)) >= 0) {
      parts.add(value.substring(start, at));
      start = at + separator.length();
    }
    parts.add(value.substring(start));
    return parts.toArray(new String[0]);
  }

  public static String[] split(String value, char separator) {
    return split(value, false, separator);
  }

  /** The trimmed pieces between separators; with dropEmpty, empty pieces are left out. Null gives null. */
  public static String[] split(String value, boolean dropEmpty, char separator) {
    if (value == null) {
      return null;
    }
    List<String> parts = new ArrayList<String>();
    for (String part : split(value, String.valueOf(separator))) {
      if (!dropEmpty || !part.trim().isEmpty()) {
        parts.add(part.trim());
      }
    }
    return parts.toArray(new String[0]);
  }

  /** A schema path such as itemList,item.amount as a row key: itemList_item_amount. */
  public static String toColumnKey(String path) {
    return path.replace(',', '_').replace('.', '_');
  }

  /** A name with every character that is not a letter, digit or _ made _. */
  public static String toIdentifier(String name) {
    return name.replaceAll("[^A-Za-z0-9_]", "_");
  }

  /** Text with its surrounding white space removed. */
  public static String normalize(String value) {
    return value == null ? null : value.trim();
  }

  public static String escapeXml(String value) {
    return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }

  /** The name with only its letters, digits and underscores (a label made a file or column name). */
  public static String cleanName(String name) {
    return name == null ? "" : name.replaceAll("[^\\p{L}\\p{N}_]", "");
  }

  /** The name, or with _1, _2 ... the first not in names (ignoring case); added to names when add. */
  public static String makeUnique(java.util.List<String> names, String name, boolean add) {
    String unique = name;
    for (int i = 1; containsIgnoreCase(names, unique); i++) {
      unique = name + "_" + i;
    }
    if (add) {
      names.add(unique);
    }
    return unique;
  }

  private static boolean containsIgnoreCase(java.util.List<String> names, String name) {
    for (String n : names) {
      if (n.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /** A column name for a schema file: in brackets when quoted, XML-escaped when escaped. */
  public static String toColumnName(String name, boolean quoted, boolean escaped) {
    String column = quoted ? "[" + name + "]" : name;
    return escaped ? escapeXml(column) : column;
  }

  /** Writes (or appends) the text to the named file in the output's folder. */
  public static void writeFile(SchemaOutput output, String text, String name, boolean append) {
    try {
      java.nio.file.Files.write(java.nio.file.Paths.get(output.folder, name), text.getBytes(java.nio.charset.StandardCharsets.UTF_8),
          append ? new java.nio.file.OpenOption[] {java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND} : new java.nio.file.OpenOption[0]);
    } catch (java.io.IOException e) {
      throw new ConnectorException("Schema", getMessage(e), e);
    }
  }

  /** Whether an XML name, or its part after the prefix, is the name, ignoring case. */
  public static boolean matchesName(String name, String xmlName) {
    return name.equalsIgnoreCase(xmlName) || name.equalsIgnoreCase(xmlName.substring(xmlName.indexOf(':') + 1));
  }

  public static String escapeAttr(String value) {
    return escapeXml(value);
  }

  public static String unescapeXml(String value) {
    return value == null ? null : value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&apos;", "'").replace("&amp;", "&");
  }

  public static String urlEncode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }

  /** The message of an exception, or its class name when it has none. */
  public static String getMessage(Exception e) {
    return e.getMessage() == null ? e.getClass().getName() : e.getMessage();
  }

  public static String toBase64(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  public static String getErrorMessage(Exception e) {
    return getMessage(e);
  }

  public static ConnectorException createException(String code, String message, Object[] args) {
    return ErrorFactory.createException(code, message, args);
  }

  /** The template with each {i} replaced by args[i], as is. */
  public static String format(String template, String[] args) {
    for (int i = 0; i < args.length; i++) {
      template = template.replace("{" + i + "}", args[i]);
    }
    return template;
  }

  /** The number, or defaultValue when value is empty or not a number. */
  public static double toDouble(String value, double defaultValue) {
    try {
      return isEmpty(value) ? defaultValue : Double.parseDouble(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static String messageOf(Exception e) {
    return getMessage(e);
  }

  public static String describe(Exception e) {
    return getMessage(e);
  }

  public static String toMessage(Exception e) {
    return getMessage(e);
  }

  public static String errorMessage(Exception e) {
    return getMessage(e);
  }

  public static String getStackTrace(Exception e) {
    java.io.StringWriter out = new java.io.StringWriter();
    e.printStackTrace(new java.io.PrintWriter(out));
    return out.toString();
  }

  /** Hex of the SHA-256 digest of the text. */
  public static String digest(String text) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  /** A JSON string literal's text with its escapes decoded; quoted says it still has its quotes. */
  public static String unescapeJson(String value, boolean quoted) {
    if (quoted && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' && i + 1 < value.length()) {
        c = value.charAt(++i);
        int k = "bfnrt".indexOf(c);
        if (c == 'u' && i + 4 < value.length()) {
          c = (char) Integer.parseInt(value.substring(i + 1, i + 5), 16);
          i += 4;
        } else if (k >= 0) {
          c = "\b\f\n\r\t".charAt(k);
        }
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /** Whether the path starts with the pattern's steps, a "*" step matching any one step. */
  public static boolean matchesPath(String pattern, String path) {
    String[] want = pattern.split("/");
    String[] have = path.split("/");
    for (int i = 0; i < want.length; i++) {
      if (i >= have.length || !want[i].equals("*") && !want[i].equals(have[i])) {
        return false;
      }
    }
    return true;
  }

  /** Copies every value of every name; with overwrite false, names the target has are kept. */
  public static void copyParams(ConfigSource from, ConfigSource to, boolean overwrite) {
    for (String name : from.getNames()) {
      if (overwrite || to.count(name) == 0) {
        to.remove(name);
        for (int i = 0; i < from.count(name); i++) {
          to.add(name, from.getValue(name, i));
        }
      }
    }
  }

  /** The paths a response's fault text and fault code are read from. */
  public static void addFaultPaths(ConfigSource params, String[] faultStringPaths, String[] faultCodePaths) {
    for (String path : faultStringPaths) {
      params.add("faultstringpath", path);
    }
    for (String path : faultCodePaths) {
      params.add("faultcodepath", path);
    }
  }

  /**
   * The fault paths, and pairs of a path and a message: a response whose text at the path holds
   * the message (matchMode CONTAINS) is an error too.
   */
  public static void addErrorPatterns(ConfigSource params, String[] faultStringPaths, String[] faultCodePaths,
      String[] matchPaths, String[] matchMessages, String matchMode) {
    addFaultPaths(params, faultStringPaths, faultCodePaths);
    for (int i = 0; i < matchPaths.length && i < matchMessages.length; i++) {
      params.add("errormatchpath", matchPaths[i]);
      params.add("errormatchmessage", matchMessages[i]);
    }
  }

  public static void addPaths(ConfigSource params, String[] faultStringPaths, String[] faultCodePaths) {
    addFaultPaths(params, faultStringPaths, faultCodePaths);
  }

  /** The text as a JSON string literal, quotes included. */
  public static String quoteJson(String value) {
    return "\"" + JsonEscaper.escape(value) + "\"";
  }

  public static String escape(String value) {
    return quoteJson(value);
  }

  /** Whether a from offset aFrom and b from bFrom are the same text, ignoring case. */
  public static boolean regionMatches(String a, int aFrom, String b, int bFrom) {
    return a.length() - aFrom == b.length() - bFrom && a.regionMatches(true, aFrom, b, bFrom, a.length() - aFrom);
  }

  public static boolean matchesAny(String[] values, String value, boolean ignoreCase) {
    for (String v : values) {
      if (ignoreCase ? v.equalsIgnoreCase(value) : v.equals(value)) {
        return true;
      }
    }
    return false;
  }
}
