package MivoVel;

/**
 * A certificate entry under the names the PKCS #7 store uses; certificate and subject are set
 * together with holder and alias.
 */
public class CertEntry extends CertificateEntry
{
    public X509Holder certificate;
    public String subject = "";
    public Object privateKey;
}
