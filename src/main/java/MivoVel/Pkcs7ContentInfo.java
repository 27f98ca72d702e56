/*
 * Decodes and encodes a PKCS #7 ContentInfo, choosing the decoder for the content by its content
 * type.
 */
package MivoVel;

/**
 * A PKCS #7 ContentInfo: content type and [0] content, which is SignedData when the type is
 * 1.2.840.113549.1.7.2.
 */
public class Pkcs7ContentInfo extends Asn1Element
{
    public Asn1ObjectId contentType = new Asn1ObjectId();
    public ExplicitContent content;

    public Pkcs7ContentInfo()
    {
        tag = 0x30;
    }

    /**
     * Reads DER or BER; throws TlsProtocolException 271 when it is not a ContentInfo.
     */
    public void decode(byte[] data)
    {
        try
        {
            // A RuntimeException while reading becomes error 271. So does a result that is not
            // marked decoded or has no content.
            read(data, 0);
        }
        catch (RuntimeException e)
        {
            throw new TlsProtocolException(e, 271, "Blob is not a correct PKCS7 structure.");
        }
        if (!decoded || content == null)
            throw new TlsProtocolException(271, "Blob is not a correct PKCS7 structure.");
    }

    @Override
    protected int decode(byte[] data, int index)
    {
        int i = contentType.read(data, index);
        ExplicitContent c = new ExplicitContent();
        // Any other content type is read as a generic element.
        c.value = contentType.oid.equals("1.2.840.113549.1.7.2") ? new SignedData() : new Asn1Element();
        i = c.read(data, i);
        // The [0] content is optional. If it does not decode, content stays null.
        if (c.decoded)
            content = c;
        return decodeContents(data, i);
    }

    @Override
    public void encode(Asn1Writer t) throws Asn1Exception
    {
        // The contents are built in a separate writer first and then tagged with the SEQUENCE tag
        // before they are written to t.
        Asn1Writer temp = new Asn1Writer();
        contentType.encode(temp);
        if (content != null)
            content.encode(temp);
        temp.writeTag(tag);
        t.write(temp.toByteArray());
    }
}
