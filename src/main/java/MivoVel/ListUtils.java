package MivoVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Helpers for option lists whose entries read "name=value".
 */
public class ListUtils {
    /**
     * The value after the first '=' of the first entry whose name equals optionId, ignoring case;
     * an entry without '=' has the value "". Null when there is no such entry.
     */
    public static String findOption(List<String> options, String optionId) {
        if (options == null || optionId == null) return null;
        for (String option : options) {
            int eq = option.indexOf('=');
            String name = eq < 0 ? option : option.substring(0, eq);
            if (name.trim().equalsIgnoreCase(optionId)) return eq < 0 ? "" : option.substring(eq + 1);
        }
        return null;
    }

    public static String[] toArray(List<String> options) {
        return options == null ? new String[0] : options.toArray(new String[options.size()]);
    }

    /**
     * A new list in which each option named in mapping (exact name) has the mapped value; the
     * other options are kept as they are.
     */
    public static List<String> applyMapping(List<String> options, Hashtable mapping) {
        List<String> result = new ArrayList<String>();
        if (options == null) return result;
        for (String option : options) {
            int eq = option.indexOf('=');
            String name = eq < 0 ? option : option.substring(0, eq);
            result.add(mapping != null && mapping.containsKey(name) ? name + "=" + mapping.get(name) : option);
        }
        return result;
    }
}
