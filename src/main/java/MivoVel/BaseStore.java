package MivoVel;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Vector;

/**
 * Base of the certificate stores: the certificate entries, the selection, and the certificate
 * accessors under the names the PKCS #7 store uses.
 */
public class BaseStore extends CryptoSettings
{
    protected static final byte[] EMPTY = new byte[0];
    protected final Object owner;
    /** Certificate entries; CertificateStore's entries are this same list. */
    protected Vector certs = new Vector();
    protected String selectedAlias = "";
    /** Summary of the last selected certificate. */
    protected String selectedInfo = "";

    public BaseStore(Object owner)
    {
        this.owner = owner;
    }

    private CertificateStore store()
    {
        return (CertificateStore)this;
    }

    protected String getSubject(X509Holder holder)
    {
        return CertificateStore.subjectName(holder);
    }

    protected String getIssuer(X509Holder holder)
    {
        return store().issuerName(holder);
    }

    protected byte[] getEncoded(X509Holder holder)
    {
        return store().derOf(holder);
    }

    protected String getSerialNumber(X509Holder holder)
    {
        return store().serialHex(holder);
    }

    protected String getVersion(X509Holder holder)
    {
        return store().versionText(holder);
    }

    protected String getValidFrom(X509Holder holder)
    {
        return store().notBeforeText(holder);
    }

    protected String getValidTo(X509Holder holder)
    {
        return store().notAfterText(holder);
    }

    protected String getSignatureAlgorithm(X509Holder holder)
    {
        return store().sigAlgorithm(holder);
    }

    protected int getKeySize(X509Holder holder)
    {
        return store().keySize(holder);
    }

    protected String getPublicKeyAlgorithm(X509Holder holder)
    {
        return store().keyHex(holder);
    }

    /**
     * Key usage bits as in the DER bit string: 0x80 digitalSignature ... 0x01 encipherOnly,
     * 0x8000 decipherOnly.
     */
    protected int getKeyUsage(X509Holder holder)
    {
        boolean[] bits = holder.cert.x509.getKeyUsage();
        int usage = 0;
        for (int i = 0; bits != null && i < bits.length && i < 9; i++)
            if (bits[i])
                usage |= i < 8 ? 0x80 >> i : 0x8000;
        return usage;
    }

    /**
     * Extended key usage OIDs, comma separated.
     */
    protected String getExtendedKeyUsage(X509Holder holder)
    {
        try
        {
            List<String> list = holder.cert.x509.getExtendedKeyUsage();
            return list == null ? "" : String.join(",", list);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Subject alternative names as values, comma separated.
     */
    protected String getSubjectAltNames(X509Holder holder)
    {
        StringBuilder sb = new StringBuilder();
        try
        {
            X509Certificate x509 = holder.cert.x509;
            if (x509.getSubjectAlternativeNames() != null)
                for (List<?> name : x509.getSubjectAlternativeNames())
                    sb.append(sb.length() > 0 ? "," : "").append(name.get(1));
        }
        catch (Exception e)
        {
        }
        return sb.toString();
    }
}
