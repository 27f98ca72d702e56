/*
 * Reads little-endian values from a byte array in sequence, each call advancing the position of
 * one ByteBuffer.
 */
package MivoVel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads what PacketWriter writes; an overrun throws.
 */
public class PacketReader {
  /**
   * Any read past the end throws BufferUnderflowException.
   */
  private final ByteBuffer in;

  public PacketReader(byte[] data) {
    in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
  }

  /** An unsigned byte. */
  public int readByte() {
    return in.get() & 0xFF;
  }

  public short readShort() {
    // Signed, so the bytes FF FF give -1.
    return in.getShort();
  }

  public int readInt() {
    return in.getInt();
  }

  public long readLong() {
    return in.getLong();
  }

  public byte[] readBytes(int n) {
    byte[] b = new byte[n];
    in.get(b);
    return b;
  }

  /**
   * Only the first four bytes are read; fewer throw.
   */
  public static float toFloat(byte[] b) {
    return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getFloat();
  }

  public static double toDouble(byte[] b) {
    return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getDouble();
  }
}
