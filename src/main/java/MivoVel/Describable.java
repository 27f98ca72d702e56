package MivoVel;

/**
 * Takes the rows an operation writes, one at a time. The files name the callback differently;
 * each name hands on to the next until one is implemented.
 */
public interface Describable {
  default void handleResult(ConfigSource row) {
    addRecord(row);
  }

  default void addRecord(ConfigSource row) {
    addResult(row);
  }

  default void addResult(ConfigSource row) {
    onRecord(row);
  }

  default void onRecord(ConfigSource row) {
    addColumn(row);
  }

  default void addColumn(ConfigSource row) {
    handleRecord(row);
  }

  default void handleRecord(ConfigSource row) {
  }
}
