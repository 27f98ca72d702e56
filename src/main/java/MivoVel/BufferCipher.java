package MivoVel;

/**
 * Cipher that processes data into a given buffer or returns the result.
 */
public interface BufferCipher {
  /**
   * Writes its result into output starting at outputOffset.
   */
  int processBytes(final byte[] input, final int inputOffset, final int length, final byte[] output, final int outputOffset) throws Exception;
  /**
   * Returns the final result instead of writing to a buffer.
   */
  byte[] doFinal(final byte[] input, int inputOffset, int length) throws Exception;
}
