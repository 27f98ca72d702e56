/*
 * Turns the bytes given into a platform X509Certificate and copies its fields into public holder
 * objects straight away, so readers use tbs and sigInfo without touching the parsed certificate.
 * The extensions block is found by walking the DER of the to-be-signed part, and getEncoded
 * returns the platform's encoding.
 */
package MivoVel;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate read from PEM or DER, with the fields the stores read.
 */
public class X509Cert
{
    public static class Time { public int high; public int low; }
    public static class Validity { public Time notBefore = new Time(); public Time notAfter = new Time(); }
    public static class Extensions { public boolean present; public byte[] encoded; }
    public static class Name { public X500Principal dn; }
    public static class Serial { public byte[] value; }
    public static class Version { public Object version; }
    public static class SigInfo { public Asn1ObjectId algorithm = new Asn1ObjectId(); }

    public static class Tbs
    {
        public Validity validity = new Validity();
        public Extensions extensions = new Extensions();
        public Name issuer = new Name();
        public Name subject = new Name();
        public PublicKey publicKeyInfo;
        public Serial serialNumber = new Serial();
        public Version version = new Version();
    }

    public Tbs tbs = new Tbs();
    public SigInfo sigInfo = new SigInfo();
    X509Certificate x509;

    /**
     * Throws CertStoreException when the data is not a certificate.
     */
    public X509Cert(byte[] pem)
    {
        x509 = KeyUtil.toX509(KeyUtil.unwrap(pem));
        // Dates are kept as epoch milliseconds split into two ints: 0x100000005 ms gives high 1
        // and low 5. Rebuild them with ((long) high << 32) | (low & 0xffffffffL), since low may be
        // negative.
        setTime(tbs.validity.notBefore, x509.getNotBefore().getTime());
        setTime(tbs.validity.notAfter, x509.getNotAfter().getTime());
        tbs.issuer.dn = x509.getIssuerX500Principal();
        tbs.subject.dn = x509.getSubjectX500Principal();
        tbs.publicKeyInfo = x509.getPublicKey();
        // These are two's-complement big-endian bytes, so a serial with its top bit set starts
        // with an extra zero byte.
        tbs.serialNumber.value = x509.getSerialNumber().toByteArray();
        CertVersion version = new CertVersion();
        // getVersion is 1-based, so subtracting one gives the encoded value: a v3 certificate
        // stores 2.
        version.value = x509.getVersion() - 1;
        tbs.version.version = version;
        sigInfo.algorithm.oid = x509.getSigAlgOID();
        try
        {
            Asn1Element body = new Asn1Element();
            body.read(x509.getTBSCertificate(), 0);
            // Tag 0xa3 is the explicit [3] field of the TBSCertificate, which X.509 uses for
            // extensions. Without that field, present stays false and encoded stays null.
            for (Asn1Element e : body.children())
                if (e.tag == 0xa3)
                {
                    tbs.extensions.present = true;
                    tbs.extensions.encoded = e.contents;
                }
        }
        catch (Exception e)
        {
            throw new CertStoreException(e, 271, "Invalid certificate.");
        }
    }

    private static void setTime(Time time, long millis)
    {
        time.high = (int)(millis >>> 32);
        time.low = (int)millis;
    }

    public byte[] getEncoded()
    {
        try
        {
            return x509.getEncoded();
        }
        catch (Exception e)
        {
            throw new CertStoreException(e);
        }
    }
}
