package MivoVel;

import java.util.Vector;

/**
 * The extensions of a certificate, as "oid=hex" text with " critical" after critical OIDs.
 */
public class ExtensionList
{
    Vector<String> items = new Vector<String>();

    /**
     * Reads the DER of the Extensions SEQUENCE.
     */
    public void load(byte[] der)
    {
        Asn1Element list = new Asn1Element();
        list.read(der, 0);
        for (Asn1Element ext : list.children())
        {
            Vector<Asn1Element> parts = ext.children();
            Asn1ObjectId oid = new Asn1ObjectId();
            oid.read(parts.get(0).raw, 0);
            boolean critical = parts.size() > 2 && parts.get(1).contents.length > 0 && parts.get(1).contents[0] != 0;
            items.add(oid.oid + (critical ? " critical" : "") + "=" + KeyUtil.hex(parts.lastElement().contents));
        }
    }
}
