package MivoVel;

import java.util.Arrays;
import java.util.Vector;

/**
 * A BER/DER element (tag, length, contents). The base class keeps the contents as read and writes
 * them back; subclasses decode and encode their own fields. A tag of 0 accepts any tag.
 */
public class Asn1Element
{
    protected int tag;
    protected boolean indefiniteLength;
    protected int contentLength;
    protected int headerLength;
    protected boolean decoded;
    protected byte[] contents = new byte[0];
    /** The whole element as read. */
    protected byte[] raw;
    private int contentStart;
    private boolean present = true;
    private boolean constructed;

    public void setConstructed(boolean constructed)
    {
        this.constructed = constructed;
    }

    public void setPresent(boolean present)
    {
        this.present = present;
    }

    public boolean isPresent()
    {
        return present;
    }

    /**
     * Reads the element at index and returns the index after it. When no element with this tag is
     * there, decoded stays false and index is returned.
     */
    public int read(byte[] data, int index)
    {
        decoded = false;
        int t = readByte(data, index);
        if (t < 0 || (tag != 0 && t != tag))
            return index;
        int i = index + 1;
        int len = readByte(data, i++);
        indefiniteLength = len == 0x80;
        if (len > 0x80)
        {
            int n = len & 0x7f;
            for (len = 0; n > 0; n--)
                len = len << 8 | readByte(data, i++);
        }
        if (len < 0 || (!indefiniteLength && i + len > data.length))
            return index;
        tag = t;
        constructed = (t & 0x20) != 0;
        headerLength = i - index;
        contentLength = indefiniteLength ? 0 : len;
        contentStart = i;
        int end = decode(data, i);
        contents = Arrays.copyOfRange(data, i, indefiniteLength ? end - 2 : end);
        raw = Arrays.copyOfRange(data, index, end);
        decoded = true;
        return end;
    }

    /**
     * Decodes the contents starting at index and returns the index after the element.
     */
    protected int decode(byte[] data, int index)
    {
        return decodeContents(data, index);
    }

    /**
     * Skips what is left of the contents from index: to the stated length, or past the
     * end-of-contents octets of an indefinite length.
     */
    protected int decodeContents(byte[] data, int index)
    {
        if (!indefiniteLength)
            return contentStart + contentLength;
        while (readByte(data, index) != 0 || readByte(data, index + 1) != 0)
        {
            Asn1Element child = new Asn1Element();
            int next = child.read(data, index);
            if (next == index)
                throw new IllegalArgumentException("Malformed ASN.1 data at " + index + ".");
            index = next;
        }
        return index + 2;
    }

    /**
     * After reading an indefinite length, takes the length of the contents found.
     */
    protected void applyLength()
    {
        if (indefiniteLength)
        {
            contentLength = contents.length;
            indefiniteLength = false;
        }
    }

    /**
     * The elements inside the contents, read as generic elements.
     */
    public Vector<Asn1Element> children()
    {
        Vector<Asn1Element> list = new Vector<Asn1Element>();
        for (int i = 0; i < contents.length; )
        {
            Asn1Element child = new Asn1Element();
            int next = child.read(contents, i);
            if (next == i)
                throw new IllegalArgumentException("Malformed ASN.1 data.");
            list.add(child);
            i = next;
        }
        return list;
    }

    protected int readByte(byte[] data, int index)
    {
        return index >= 0 && index < data.length ? data[index] & 0xff : -1;
    }

    /**
     * Writes the element with a definite length; an element never read or given a tag is NULL.
     */
    public void encode(Asn1Writer t) throws Asn1Exception
    {
        Asn1Writer temp = new Asn1Writer();
        temp.write(contents);
        temp.writeTag(tag == 0 ? 5 : constructed ? tag | 0x20 : tag);
        t.write(temp.toByteArray());
    }
}
