package MivoVel;

/**
 * Receives the events a connector relays; only messages are written by default.
 */
public interface LogListener {
  default void onStatus(String first, String second, String third, String fourth) {
  }

  default void onFlags(int first, int second, boolean[] flags) {
  }

  default void onProperty(String name, String value) {
  }

  default void onRecord(String s1, String s2, String s3, long time, String s4, String s5, String s6, String s7, String s8, boolean flag1, boolean flag2) {
  }

  default void onEntry(int count, String s1, String s2, long time, String s3, String s4, String s5) {
  }

  /** A log message: its level (1 errors, 2 information, 3 and above detail) and text. */
  void onMessage(String level, String text);
}
