/*
 * Collects DER bytes, with writeTag prefixing everything written so far, so contents are written
 * first and wrapped afterwards.
 */
package MivoVel;

import java.io.ByteArrayOutputStream;

/**
 * Collects DER bytes. writeTag wraps everything written so far in a tag and length.
 */
public class Asn1Writer
{
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void write(byte[] b)
    {
        out.write(b, 0, b.length);
    }

    public void writeTag(int tag)
    {
        byte[] body = out.toByteArray();
        out.reset();
        out.write(tag);
        int len = body.length;
        // Lengths under 128 use the short form. Otherwise 0x80 plus the byte count comes first,
        // then the length big-endian. For example, 300 becomes 0x82 0x01 0x2C.
        if (len < 0x80)
            out.write(len);
        else
        {
            int n = len > 0xffffff ? 4 : len > 0xffff ? 3 : len > 0xff ? 2 : 1;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--)
                out.write(len >> (8 * i));
        }
        write(body);
    }

    public byte[] toByteArray()
    {
        return out.toByteArray();
    }
}
