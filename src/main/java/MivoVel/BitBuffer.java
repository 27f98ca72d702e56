/*
 * Reads values bit by bit from a byte array, taking the least significant bits first, through a
 * small accumulator (bitBuf) that refills two bytes at a time. setInput hands in new data,
 * peekBits looks at bits without using them, and skipBits uses them up; readBits is peekBits
 * followed by skipBits. readBytes and alignToByte let callers switch to byte-aligned reads. Input
 * is kept at an even number of bytes by parking any odd byte in the accumulator, so refills can
 * stay two bytes wide.
 */
package MivoVel;

public class BitBuffer
{

  private byte[] buffer;
  private int pos = 0;
  private int end = 0;

  private int bitBuf = 0;
  private int bitCount = 0;

  public int peekBits(int i)
  {
    // Refills only once, so a single call can count on at most 16 new bits. For example, with
    // bitCount 3 and i 5, two bytes are loaded, bitCount becomes 19, and the low 5 bits are
    // returned.
    if (bitCount < i)
    {
      if (pos == end)
      { // source empty
        return -1;
      }
      else if (pos == end - 1)
      { // one byte short
        // Even with the last byte added there would not be enough bits, so the byte is left in
        // place and -1 is returned.
        if (bitCount + 8 < i)
        {
          return -1;
        }
        bitBuf |= ((buffer[pos++]) & 255) << bitCount;
        bitCount += 8;
      }
      else
      {
        bitBuf |= ((buffer[pos++]) & 255 | ((buffer[pos++]) & 255) << 8) << bitCount;
        bitCount += 16;
      }
    }
    // Masks off the low i bits; the accumulator is left unchanged until skipBits is called.
    return bitBuf & ((1 << i) - 1);
  }

  public void skipBits(int i)
  {
    bitBuf >>= i;
    bitCount -= i;
  }

  public int readBits(int i) throws StreamException
  {
    int bits = peekBits(i);

    if (bits != -1)
    {
      skipBits(i);
    }

    return bits;
  }

  public int readBitsNoThrow(int i)
  {
    int bits = peekBits(i);

    if (bits != -1)
    {
      skipBits(i);
    }

    return bits;
  }

  public int getBitCount()
  {
    return bitCount;
  }

  public int available()
  {
    return end - pos + (bitCount >> 3);
  }

  public void alignToByte()
  {
    bitBuf >>= (bitCount & 7);
    // Clears the low three bits of the count, so 13 becomes 8, which matches the shift on the line
    // above.
    bitCount &= 0xfff8;
  }

  public boolean isEof()
  {
    return pos == end;
  }

  public int readBytes(byte[] bytes, int off, int len)
  {
    int count = 0;
    // first hand out the whole bytes still held in the bit buffer
    while (bitCount > 0 && len > 0)
    {
      bytes[off++] = (byte)bitBuf;
      bitBuf >>= 8;
      bitCount -= 8;
      len--;
      count++;
    }
    if (len == 0)
    {
      return count;
    }
    int avail = end - pos;
    if (len > avail)
    {
      len = avail;
    }
    System.arraycopy(buffer, pos, bytes, off, len);
    pos += len;
    /* If an odd number of bytes remains, move one of them into the
    * bit buffer so that the rest can be read two bytes at a time.
    */
    if ((pos - end & 1) != 0)
    {
      bitBuf = (buffer[pos++]) & 0xFF;
      bitCount = 8;
    }
    return count + len;
  }

  public void setInput(byte[] b, int off, int len) throws StreamException
  {
    if (pos < end)
    {
      // Unread old bytes are placed in front of the new data, so nothing queued is lost.
      byte[] newb = new byte[len + end - pos];
      System.arraycopy(buffer, pos, newb, 0, end - pos);
      System.arraycopy(b, off, newb, end - pos, len);
      off = 0;
      len = newb.length;
      b = newb;
    }
    int bp = off + len;
    if (off < 0 || bp > b.length || off > bp)
    {
      throw new StreamException(199, "Argument out of range");
    }

    // An odd length puts its first byte into the accumulator, leaving an even count for the
    // two-byte refills.
    if ((len & 1) != 0)
    {
      bitBuf |= ((b[off++]) & 0xFF) << bitCount;
      bitCount += 8;
    }
    this.buffer = b;
    this.pos = off;
    this.end = bp;
  }
}
