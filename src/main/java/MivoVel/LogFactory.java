package MivoVel;

/**
 * LogManager under the name some files use.
 */
public class LogFactory extends LogManager {
}
