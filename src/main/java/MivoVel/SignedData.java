/*
 * decode walks the SignedData children by tag, taking a SEQUENCE as the encapsulated content info
 * and a [0] as the certificate set; other children, such as the version and the sets, are ignored.
 * encode builds the output from encapContentInfo and certificates rather than from the bytes that
 * were read.
 */
package MivoVel;

import java.util.Arrays;
import java.util.Vector;

/**
 * PKCS #7 SignedData, read for its certificates and written certs-only: version 1, no digest
 * algorithms, the encapsulated content info, the certificates and no signer infos.
 */
public class SignedData extends Asn1Element
{
    public static class CertList extends Vector<Object>
    {
        /**
         * Same value as size().
         */
        public int count()
        {
            return size();
        }
    }

    /**
     * The encapsulated content info. Its type is always written; the content only when present.
     */
    public static class EncapInfo
    {
        public Asn1ObjectId contentType = new Asn1ObjectId();
        public Asn1Element content = new Asn1Element();
    }

    /** X509Holder items. */
    public CertList certificates = new CertList();
    public EncapInfo encapContentInfo = new EncapInfo();

    public SignedData()
    {
        tag = 0x30;
    }

    @Override
    protected int decode(byte[] data, int index)
    {
        int end = decodeContents(data, index);
        // For an indefinite length, the two end-of-contents bytes are left out of contents.
        contents = Arrays.copyOfRange(data, index, indefiniteLength ? end - 2 : end);
        for (Asn1Element e : children())
        {
            // A SEQUENCE child gives the content type from its first part and the content only
            // when a second part exists.
            if (e.tag == 0x30)
            {
                Vector<Asn1Element> parts = e.children();
                encapContentInfo.contentType.read(parts.get(0).raw, 0);
                encapContentInfo.content.setPresent(parts.size() > 1);
                if (parts.size() > 1)
                    encapContentInfo.content.read(parts.get(1).raw, 0);
            }
            else if (e.tag == 0xa0)
                for (Asn1Element c : e.children())
                {
                    // Each child of the [0] set is loaded as one X509Holder, in order.
                    X509Holder holder = new X509Holder();
                    holder.load(c.raw);
                    certificates.add(holder);
                }
        }
        return end;
    }

    @Override
    public void encode(Asn1Writer t) throws Asn1Exception
    {
        Asn1Writer temp = new Asn1Writer();
        // INTEGER 1 for the version, then an empty SET of digest algorithms.
        temp.write(new byte[] { 2, 1, 1, 0x31, 0 });
        Asn1Writer encap = new Asn1Writer();
        encapContentInfo.contentType.encode(encap);
        if (encapContentInfo.content.isPresent())
            encapContentInfo.content.encode(encap);
        // writeTag is called after the contents and wraps everything written so far in a SEQUENCE.
        encap.writeTag(0x30);
        temp.write(encap.toByteArray());
        // The [0] certificates field is left out when there are no certificates.
        if (!certificates.isEmpty())
        {
            Asn1Writer certs = new Asn1Writer();
            for (Object holder : certificates)
                certs.write(((X509Holder)holder).getEncoded());
            certs.writeTag(0xa0);
            temp.write(certs.toByteArray());
        }
        // An empty SET of signer infos closes the contents, and then everything is wrapped in this
        // element's tag, 0x30.
        temp.write(new byte[] { 0x31, 0 });
        temp.writeTag(tag);
        t.write(temp.toByteArray());
    }
}
