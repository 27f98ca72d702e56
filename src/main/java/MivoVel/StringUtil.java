package MivoVel;

/**
 * StringUtils under the name some files use.
 */
public class StringUtil extends StringUtils {
}
