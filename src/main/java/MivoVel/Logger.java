package MivoVel;

import java.util.logging.Level;

/**
 * A named logger; level 1 is an error, 2 information, 3 and above detail.
 */
public class Logger {
  private final java.util.logging.Logger logger;

  Logger(java.util.logging.Logger logger) {
    this.logger = logger;
  }

  public void log(int level, String message) {
    logger.log(level <= 1 ? Level.SEVERE : level == 2 ? Level.INFO : Level.FINE, message);
  }
}
