package MivoVel;

/**
 * Gives the named loggers of the driver.
 */
public class LogManager {
  public static Logger getLogger(String name) {
    return new Logger(java.util.logging.Logger.getLogger(name));
  }
}
