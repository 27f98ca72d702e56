package MivoVel;

/**
 * Text helpers.
 */
public class TextUtil {
    /**
     * Whether the name is the given one, ignoring case.
     */
    public static boolean matches(String name, String pattern) {
        return name != null && name.equalsIgnoreCase(pattern);
    }
}
