/*
 * Wraps one inner element under the context tag 0xa0: decoding reads the inner element first, and
 * encoding writes it into a scratch writer, adds the tag and appends the result.
 */
package MivoVel;

/**
 * A [0] EXPLICIT wrapper around one element.
 */
public class ExplicitContent extends Asn1Element
{
    public Asn1Element value;

    public ExplicitContent()
    {
        tag = 0xa0;
    }

    @Override
    protected int decode(byte[] data, int index)
    {
        // The value must be set before decoding.
        return decodeContents(data, value.read(data, index));
    }

    @Override
    public void encode(Asn1Writer t) throws Asn1Exception
    {
        Asn1Writer temp = new Asn1Writer();
        if (value != null)
            value.encode(temp);
        temp.writeTag(tag);
        t.write(temp.toByteArray());
    }
}
