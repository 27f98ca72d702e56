/*
 * Static helpers for converting strings to bytes and back with a named charset, producing Base64,
 * and parsing ints and booleans with defaults. It also escapes the five XML special characters and
 * XORs byte arrays with a repeating key. Failures surface as ConnectorException.
 */
package MivoVel;

import java.text.NumberFormat;
import java.util.Hashtable;

public class TextUtils {
      public static final String ENCODING_UTF8 = "utf-8";
      private static Hashtable ENTITY_MAP = null;

      public static boolean isBlank(String value) {
         // Does not trim, so a string of spaces is not blank.
         return value == null || value.length() <= 0;
      }

      public static byte[] getBytes(String value, String charset) throws ConnectorException {
         if (value == null) {
            return null;
         } else {
            try {
               return value.getBytes(charset);
            } catch (Exception e) {
               // Any failure, such as an unknown charset name, is rewrapped with the cause's
               // message.
               throw new ConnectorException("getBytes", StringUtils.getMessage(e));
            }
         }
      }

      public static String decodeString(byte[] bytes, String charset) throws ConnectorException {
         return bytes == null ? null : decodeRange(bytes, 0, bytes.length, charset);
      }

      public static String decodeRange(byte[] bytes, int offset, int length, String charset) throws ConnectorException {
         if (bytes == null) {
            return null;
         } else {
            try {
               return new String(bytes, offset, length, charset);
            } catch (Exception e) {
               throw new ConnectorException("getString", StringUtils.getMessage(e));
            }
         }
      }

      public static String normalizeUtf8(String value) throws ConnectorException {
         // A null value gives null bytes, which base64Encode turns into the empty string.
         return base64Encode(getBytes(value, "utf-8"));
      }

      public static String base64Encode(byte[] bytes) throws ConnectorException {
         if (bytes != null && bytes.length > 0) {
            try {
               return StringUtils.toBase64(bytes);
            } catch (Exception e) {
               throw new ConnectorException("Base64Encode", e.getMessage());
            }
         } else {
            return "";
         }
      }

      public static int parseIntOrDefault(String value, int defaultValue) throws ConnectorException {
         if (isBlank(value)) {
            return defaultValue;
         } else {
            try {
               // NumberFormat uses the default locale and parses the longest leading number, so
               // 12abc gives 12. intValue truncates, so 1.9 gives 1 where the decimal mark is a
               // point.
               return NumberFormat.getInstance().parse(value).intValue();
            } catch (Exception e) {
               throw new ConnectorException("getValueAsInt", "Error parsing int value [" + value + "].");
            }
         }
      }

      public static boolean parseBoolOrDefault(String value, boolean defaultValue) throws ConnectorException {
         if (isBlank(value)) {
            return defaultValue;
         } else {
            // Blankness is checked before trimming, so a string of spaces trims to nothing,
            // matches none of the words and throws.
            String normalized = value.trim().toLowerCase();
            if (!normalized.equals("1") && !normalized.equals("y") && !normalized.equals("yes") && !normalized.equals("true")) {
               if (!normalized.equals("0") && !normalized.equals("n") && !normalized.equals("no") && !normalized.equals("false")) {
                  throw new ConnectorException("getValueAsBool", "Error parsing boolean value [" + normalized + "].");
               } else {
                  return false;
               }
            } else {
               return true;
            }
         }
      }

      public static String defaultIfBlank(String value, String defaultValue) {
         return isBlank(value) ? defaultValue : value;
      }

      public static String escapeXml(String value) {
         if (ENTITY_MAP == null) {
            // keyed by the character code
            Hashtable map = new Hashtable();
            map.put("39", "&apos;");
            map.put("34", "&quot;");
            map.put("38", "&amp;");
            map.put("60", "&lt;");
            map.put("62", "&gt;");
            // The table is assigned only once it is complete.
            ENTITY_MAP = map;
         }

         StringBuffer buffer = new StringBuffer();

         // A null value throws NullPointerException here. For example a<b becomes a&lt;b, and
         // characters outside the table are copied as they are.
         for(int i = 0; i < value.length(); ++i) {
            char ch = value.charAt(i);
            if (ENTITY_MAP.containsKey("" + (int) ch)) {
               buffer.append((String)ENTITY_MAP.get("" + (int) ch));
            } else {
               buffer.append(ch);
            }
         }

         return buffer.toString();
      }

      public static byte[] xorBytes(byte[] data, byte[] key) {
         if (data != null && data.length != 0) {
            if (key != null && key.length != 0) {
               byte[] result = new byte[data.length];
               int length = data.length;

               for(int i = 0; i < length; ++i) {
                  // The key repeats: 5 data bytes with a 2-byte key use key bytes 0, 1, 0, 1, 0.
                  // Applying the same key twice gives back the original data.
                  result[i] = (byte)(data[i] ^ key[i % key.length]);
               }

               return result;
            } else {
               // A null or empty key or data gives an empty array, never null.
               return new byte[0];
            }
         } else {
            return new byte[0];
         }
      }
   }
