/*
 * Callback whose event handler ignores the connection and does nothing.
 */
package MivoVel;

public class NoOpCallback {
  public void onEvent(ConnectionProperties connection) {}
}
