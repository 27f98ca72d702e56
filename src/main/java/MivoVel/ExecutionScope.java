package MivoVel;

/**
 * How a result is read: its ResultFlags.
 */
public class ExecutionScope {
  final int flags;

  public ExecutionScope(int flags) {
    this.flags = flags;
  }
}
