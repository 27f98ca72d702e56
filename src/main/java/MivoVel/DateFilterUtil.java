package MivoVel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date conditions of a GETDELETED statement.
 */
public class DateFilterUtil {
  /**
   * The comparison of the column with a quoted date in the condition text, as {operator, date},
   * or null when the text has none: "LastModifiedDate &gt; '2024-01-01'" gives {"&gt;", "2024-01-01"}.
   */
  public static String[] buildRange(String condition, String column) {
    if (condition == null) {
      return null;
    }
    Matcher m = Pattern.compile("[\"\\[]?\\b" + Pattern.quote(column) + "\\b[\"\\]]?\\s*(>=|<=|<>|!=|=|>|<)\\s*'((?:[^']|'')*)'",
        Pattern.CASE_INSENSITIVE).matcher(condition);
    return m.find() ? new String[] {m.group(1), m.group(2).replace("''", "'")} : null;
  }
}
