package MivoVel;

import java.io.ByteArrayOutputStream;

/**
 * Writes the MySQL binary protocol: little-endian integers and IEEE floats.
 */
public class PacketWriter {
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void writeByte(int v) {
    out.write(v);
  }

  public void writeShort(int v) {
    writeLong(v, 2);
  }

  public void writeInt(int v) {
    writeLong(v, 4);
  }

  public void writeLong(long v) {
    writeLong(v, 8);
  }

  /** The low n bytes of v, least significant first. */
  void writeLong(long v, int n) {
    for (int i = 0; i < n; i++) {
      out.write((int) (v >>> (8 * i)));
    }
  }

  public void writeFloat(float v) {
    writeInt(Float.floatToIntBits(v));
  }

  public void writeDouble(double v) {
    writeLong(Double.doubleToLongBits(v));
  }

  public void writeBytes(byte[] b) {
    out.write(b, 0, b.length);
  }

  public byte[] toByteArray() {
    return out.toByteArray();
  }
}
