package MivoVel;

import java.util.regex.Pattern;

/**
 * Host-name patterns: "*" stands for any run of characters within one label, so
 * "*.example.com" matches "a.example.com" but neither "example.com" nor "a.b.example.com".
 */
public class WildcardMatcher {
    public static boolean matches(String text, String pattern, boolean ignoreCase) {
        String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E[^.]*\\Q");
        return Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text).matches();
    }
}
