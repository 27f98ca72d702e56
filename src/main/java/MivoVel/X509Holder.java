package MivoVel;

/**
 * A certificate: parsed (cert) when loaded, or only its DER (blob) when added to a PKCS #7.
 */
public class X509Holder
{
    public X509Cert cert;
    public DerBlob blob;

    /**
     * Parses the DER; throws CertStoreException when it is not a certificate.
     */
    public void load(byte[] der)
    {
        cert = new X509Cert(der);
        blob = null;
    }

    public byte[] getEncoded()
    {
        return blob != null ? blob.getEncoded() : cert.getEncoded();
    }
}
