package MivoVel;

/**
 * An operation with a name. The files name the getter differently; each name hands on to the next
 * until one is implemented.
 */
public interface RecordListener extends Operation {
  default String getName() {
    return describe();
  }

  default String describe() {
    return getPrefix();
  }

  default String getPrefix() {
    return getSearchKey();
  }

  default String getSearchKey() {
    return getSchemaName();
  }

  default String getSchemaName() {
    return getSourceName();
  }

  default String getSourceName() {
    return getClass().getSimpleName();
  }
}
