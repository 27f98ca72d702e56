package MivoVel;

/**
 * A certificate held by a store, with its alias and whether the store has its private key.
 */
public class CertificateEntry
{
    public X509Holder holder;
    public String alias = "";
    public String friendlyName = "";
    public boolean hasKey;

    /** Thumbprints of the DER encoding, lower-case hex. */
    public String md5()
    {
        return KeyUtil.digest("MD5", holder.getEncoded());
    }

    public String sha1()
    {
        return KeyUtil.digest("SHA1", holder.getEncoded());
    }

    public String sha256()
    {
        return KeyUtil.digest("SHA256", holder.getEncoded());
    }
}
