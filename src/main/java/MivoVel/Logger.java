/*
 * Sends each message to a java.util.logging logger and, when a relay is set, also to the relay
 * with its level as text.
 */
package MivoVel;

import java.util.logging.Level;

/**
 * A named logger; level 1 is an error, 2 information, 3 and above detail.
 */
public class Logger {
  private final java.util.logging.Logger logger;
  private final NetsuiteEventRelay relay;

  Logger(java.util.logging.Logger logger, NetsuiteEventRelay relay) {
    this.logger = logger;
    this.relay = relay;
  }

  public void log(int level, String tag, String message) {
    log(level, tag + ": " + message);
  }

  public void log(int level, String message) {
    // Levels 1 and below become SEVERE, 2 becomes INFO, and 3 and up become FINE.
    logger.log(level <= 1 ? Level.SEVERE : level == 2 ? Level.INFO : Level.FINE, message);
    if (relay != null) {
      relay.relayMessage(String.valueOf(level), message);
    }
  }
}
