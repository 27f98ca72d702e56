/*
 * Contract for a block-wise byte transformer: callers feed data through process or processToArray
 * and check needsInput, isFinished and the running byte counts.
 */
package MivoVel;

public interface BlockCodec
{
  public abstract boolean needsInput();

  public abstract boolean isFinished();

  public abstract int getInputCount();

  public abstract int getOutputCount();

  public abstract int process(byte[] b, int off, int len, byte[] out, int outOff) throws Exception;

  public abstract byte[] processToArray(byte[] data, int off, int len) throws Exception;
}
