package MivoVel;

import java.util.Hashtable;

/**
 * Named state kept for the life of one statement; StateStore is its other name.
 */
public class QueryStateStore {
  private final Hashtable<String, Object> values = new Hashtable<String, Object>();

  public Object get(String name) {
    return values.get(name);
  }

  public void put(String name, Object value) {
    values.put(name, value);
  }

  public void remove(String name) {
    values.remove(name);
  }
}
