package MivoVel;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A store of certificates and keys, loaded from data of a given store type.
 */
public interface CertificateStoreSpi
{
    void load(int storeType, byte[] data, String password);

    void close();

    Hashtable getAttributes();

    /**
     * Describes the certificate with this MD5, SHA-1 or SHA-256 thumbprint (hex).
     */
    CertificateInfo getInfo(String thumbprint);

    /**
     * Describes the certificate with this subject ("*" for any) or this DER encoding.
     */
    CertificateInfo getInfoByKey(String subject, byte[] id);

    default CertificateInfo selectCertificate(String subject, byte[] id)
    {
        return getInfoByKey(subject, id);
    }

    void removeEntry(String alias);

    PrivateKey getPrivateKey(String alias);

    PublicKey getPublicKey(String alias, byte[] id);

    String getPublicKeyPem(String alias, byte[] id);

    String getPrivateKeyPem(String alias);

    boolean hasPrivateKey(String alias);

    String getKeyAlias(String thumbprint);

    int getKeyType();

    X509Cert[] getCertificateChain(String alias);

    void visitCertificates(CertVisitor visitor) throws Exception;

    Certificate[] getCertificates(String alias);

    void setKeyEntry(String alias, Certificate cert, PrivateKey key, String password, Certificate[] chain);

    void createCertificate(String alias, int validFrom, int validTo, int keyAlgorithm, X509Cert issuer, CertificateInfo subject, Vector subjectAltNames, String keyPassword, int keySize, String signatureAlgorithm, String paramSet);

    X509Certificate getCertificate();

    void setCertificate(X509Certificate cert);
}
