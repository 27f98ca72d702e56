package MivoVel;

/**
 * A message of a type with flags and a data block: the type byte, the flags as uint32, then the
 * data as a uint32 length and its bytes (SSH style).
 */
public class AttributeMessage {
  private int type;
  private int flags;
  private byte[] data = new byte[0];

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public void setType(int type) {
    this.type = type;
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public byte[] toBytes() {
    SshBufferWriter bw = new SshBufferWriter();
    bw.writeByte(type);
    bw.writeInt(flags);
    bw.writeBytes(data);
    return bw.toByteArray();
  }

  public void fromBytes(byte[] bs) {
    SshBufferWriter bw = new SshBufferWriter(bs);
    type = bw.readByte();
    flags = bw.readInt();
    data = bw.readBytes();
  }
}
