package MivoVel;

/**
 * Something the driver runs in a ConnectionContext: a NetSuite request or a statement. The files
 * name its entry point differently; each name hands on to the next until one is implemented.
 */
public interface Operation {
  default void execute(ConnectionContext context) {
    loadColumns(context);
  }

  default void loadColumns(ConnectionContext context) {
    search(context);
  }

  default void search(ConnectionContext context) {
    createSchema(context);
  }

  default void createSchema(ConnectionContext context) {
    fetchPage(context);
  }

  default void fetchPage(ConnectionContext context) {
  }
}
