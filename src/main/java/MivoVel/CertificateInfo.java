/*
 * Collects certificate fields under fixed summary keys and prints them as lines in the order they
 * were first set. Several setters are aliases that write the same key. The encoded bytes are kept
 * apart from these values.
 */
package MivoVel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Description of a certificate or key: named values in the order set, read back as a summary.
 */
public class CertificateInfo
{
    /**
     * A LinkedHashMap keeps the position of the first insertion, so setting a key again replaces
     * its value without moving its line.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    /**
     * Starts as an empty array rather than null, and never appears in the summary.
     */
    private byte[] encoded = new byte[0];

    private void put(String name, Object value)
    {
        values.put(name, value);
    }

    /**
     * One "Name: value" line per value set.
     */
    public String getSummary()
    {
        StringBuilder sb = new StringBuilder();
        // Values print through their toString, so a null value shows as "null" and the Extensions
        // Vector prints as "[a, b]".
        for (Map.Entry<String, Object> e : values.entrySet())
            sb.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        // Returns an empty string when nothing has been set.
        return sb.toString();
    }

    public void setEncoded(byte[] encoded)
    {
        this.encoded = encoded;
    }

    public byte[] getEncoded()
    {
        return encoded;
    }

    public void setSubject(String v) { put("Subject", v); }
    public void setSubjectFull(String v) { put("SubjectFull", v); }
    public void setIssuer(String v) { put("Issuer", v); }
    public void setIssuerFull(String v) { put("IssuerFull", v); }
    public void setAlias(String v) { put("Alias", v); }
    public void setFriendlyName(String v) { put("FriendlyName", v); }
    public void setSerial(String v) { put("SerialNumber", v); }
    /**
     * Alias pairs share one key: setSerial("01") followed by setSerialNumber("02") leaves a single
     * line, "SerialNumber: 02".
     */
    public void setSerialNumber(String v) { setSerial(v); }
    public void setVersionText(String v) { put("Version", v); }
    public void setVersion(String v) { setVersionText(v); }
    public void setNotBefore(String v) { put("EffectiveDate", v); }
    public void setValidFrom(String v) { setNotBefore(v); }
    public void setNotAfter(String v) { put("ExpirationDate", v); }
    public void setValidTo(String v) { setNotAfter(v); }
    public void setSigAlgorithm(String v) { put("SignatureAlgorithm", v); }
    public void setSignatureAlgorithm(String v) { setSigAlgorithm(v); }
    public void setKeyAlgorithm(String v) { put("PublicKeyAlgorithm", v); }
    public void setPublicKeyAlgorithm(String v) { setKeyAlgorithm(v); }
    public void setKeySize(int v) { put("PublicKeyLength", v); }
    /**
     * Stored as lower-case hex without a prefix, so 160 becomes "a0".
     */
    public void setKeyUsage(int v) { put("KeyUsage", Integer.toHexString(v)); }
    public void setExtendedKeyUsage(String v) { put("ExtendedKeyUsage", v); }
    public void setSubjectAltNames(String v) { put("SubjectAltNames", v); }
    public void setExtensions(Vector v) { put("Extensions", v); }
    public void setMd5(String v) { put("ThumbprintMD5", v); }
    public void setMd5Fingerprint(String v) { setMd5(v); }
    public void setSha1(String v) { put("ThumbprintSHA1", v); }
    public void setSha1Fingerprint(String v) { setSha1(v); }
    public void setSha256(String v) { put("ThumbprintSHA256", v); }
    public void setSha256Fingerprint(String v) { setSha256(v); }
    public void setPrivate(boolean v) { put("PrivateKeyAvailable", v); }
    /**
     * Only the null check is kept, so setPrivateKey(null) gives "PrivateKeyAvailable: false" and
     * the key object itself is never stored.
     */
    public void setPrivateKey(Object v) { setPrivate(v != null); }
}
