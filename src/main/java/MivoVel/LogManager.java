package MivoVel;

/**
 * Gives the named loggers of the driver. The logger named by a connection's Logfile also relays
 * its messages, through a NetsuiteEventRelay, into that file up to the Verbosity level.
 */
public class LogManager {
  private static final java.util.Map<String, NetsuiteEventRelay> relays = new java.util.concurrent.ConcurrentHashMap<String, NetsuiteEventRelay>();

  /** Nothing reaches the console: a message goes to the Logfile, or to handlers set up for the name. */
  public static Logger getLogger(String name) {
    java.util.logging.Logger logger = java.util.logging.Logger.getLogger(name);
    logger.setUseParentHandlers(false);
    return new Logger(logger, relays.get(name));
  }

  /** Starts the connection's Logfile, if it names one (Verbosity 1 unless set). */
  public static void open(ConnectionProperties connection) {
    String file = connection.getProperty("Logfile");
    if (!StringUtils.isEmpty(file)) {
      relays.put(file, new NetsuiteEventRelay(new LogFile(ConnectionProperties.resolvePath(file), connection.getInt("Verbosity", 1)), connection));
    }
  }
}
