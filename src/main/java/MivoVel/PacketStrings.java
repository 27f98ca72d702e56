package MivoVel;

import java.nio.charset.Charset;

/**
 * MySQL length-encoded strings: the byte count as a length-encoded integer (one byte below 251,
 * else 0xFC + 2 bytes, 0xFD + 3 bytes or 0xFE + 8 bytes), then the bytes.
 */
public class PacketStrings {
  public static void write(PacketWriter out, String s, Charset charset) {
    byte[] b = s.getBytes(charset);
    if (b.length < 251) {
      out.writeByte(b.length);
    } else if (b.length < 0x10000) {
      out.writeByte(0xFC);
      out.writeLong(b.length, 2);
    } else if (b.length < 0x1000000) {
      out.writeByte(0xFD);
      out.writeLong(b.length, 3);
    } else {
      out.writeByte(0xFE);
      out.writeLong(b.length, 8);
    }
    out.writeBytes(b);
  }

  public static String read(PacketReader in, Charset charset) {
    int first = in.readByte();
    int n = first < 251 ? first : first == 0xFC ? 2 : first == 0xFD ? 3 : 8;
    long length = first;
    if (first >= 251) {
      length = 0;
      for (int i = 0; i < n; i++) {
        length |= (long) in.readByte() << (8 * i);
      }
    }
    return new String(in.readBytes((int) length), charset);
  }
}
