package MivoVel;

/**
 * A forward cursor over rows read from a store, for one configuration.
 */
public interface ResultCursor {
  /** Rewinds; with clearAll the loaded data is dropped too. */
  void reset(boolean clearAll) throws Exception;

  boolean canRewind() throws Exception;

  /** Moves to the next row; false when there is none. */
  boolean advance() throws Exception;

  /** The named value of the current row, or null. */
  String valueFor(String name) throws Exception;

  ResolvedValue resolve(ResolveRequest request);

  boolean matches(ConnectionConfig other);
}
