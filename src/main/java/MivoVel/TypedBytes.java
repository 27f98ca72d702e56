/*
 * Pairs an integer type with a payload and serializes it as the type, the payload length, then the
 * payload bytes. The reading constructor consumes exactly that layout.
 */
package MivoVel;

class TypedBytes {

  public int type = 0; 

  public byte[] payload = ByteArrayConstants.EMPTY;

  /**
   * Reads in the same order `toBytes` writes: type first, then the length, then that many bytes.
   */
  TypedBytes(ByteReader in) {
    this.type = in.readInt();
    this.payload = in.readBytes(in.readInt());
  }

  
  public TypedBytes() { type = 0; }
  
  public TypedBytes(int type, byte[] payload) {
    this.type = type;
    this.payload = payload;
  }
  
  public byte[] toBytes() {
    ByteWriter out = new ByteWriter();
    out.writeInt(type);
    // A null payload is written with length 0 and no bytes, so reading it back gives whatever
    // `readBytes(0)` returns rather than null.
    int pLen = payload == null ? 0 : payload.length;
    out.writeInt(pLen);
    if (pLen > 0) {
      out.writeBytes(payload);
    }
    return out.toByteArray();
  }
  
}
