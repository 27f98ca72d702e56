package MivoVel;

/**
 * Rows a statement or metadata query produced, read item by item.
 */
public interface SessionStore {
  Object getItem(int index);
}
