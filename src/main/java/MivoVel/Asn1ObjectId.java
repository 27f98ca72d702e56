/*
 * Converts OBJECT IDENTIFIER contents between base-128 subidentifiers and dotted text in both
 * directions. Both directions fold the first two arcs into one subidentifier worth 40 times the
 * first arc plus the second.
 */
package MivoVel;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * An OBJECT IDENTIFIER, held in dotted form.
 */
public class Asn1ObjectId extends Asn1Element
{
    public String oid = "";

    public Asn1ObjectId()
    {
        // Tag 6 makes read accept only OBJECT IDENTIFIER elements.
        tag = 6;
    }

    @Override
    protected int decode(byte[] data, int index)
    {
        StringBuilder sb = new StringBuilder();
        BigInteger v = BigInteger.ZERO;
        for (int i = index; i < index + contentLength; i++)
        {
            // Each byte adds its low 7 bits, and a set high bit means the subidentifier continues.
            v = v.shiftLeft(7).or(BigInteger.valueOf(data[i] & 0x7f));
            if ((data[i] & 0x80) != 0)
                continue;
            if (sb.length() == 0)
            {
                // A first value of 80 or more means arc 2, and a smaller one is split by 40. For
                // example, 42 becomes "1.2".
                int first = v.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : v.intValue() / 40;
                sb.append(first).append('.').append(v.subtract(BigInteger.valueOf(first * 40)));
            }
            else
                sb.append('.').append(v);
            v = BigInteger.ZERO;
        }
        oid = sb.toString();
        return index + contentLength;
    }

    @Override
    public void encode(Asn1Writer t) throws Asn1Exception
    {
        String[] parts = oid.split("\\.");
        // At least two arcs are needed to form the first subidentifier.
        if (parts.length < 2)
            throw new Asn1Exception("Invalid object identifier: " + oid);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            for (int i = 1; i < parts.length; i++)
            {
                BigInteger v = new BigInteger(parts[i]);
                if (i == 1)
                    v = v.add(BigInteger.valueOf(40L * Integer.parseInt(parts[0])));
                // Writes the 7-bit groups from the most significant down, setting the high bit on
                // all but the last. For example, 840 becomes 0x86 0x48, and 0 becomes a single
                // 0x00.
                for (int s = (v.bitLength() - 1) / 7 * 7; s >= 0; s -= 7)
                    out.write(v.shiftRight(s).intValue() & 0x7f | (s > 0 ? 0x80 : 0));
            }
        }
        catch (NumberFormatException e)
        {
            throw new Asn1Exception("Invalid object identifier: " + oid);
        }
        Asn1Writer temp = new Asn1Writer();
        temp.write(out.toByteArray());
        temp.writeTag(tag);
        t.write(temp.toByteArray());
    }
}
