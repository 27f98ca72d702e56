package MivoVel;

/**
 * Receives each certificate of a store: its PEM, subject, issuer, serial (hex) and whether the
 * store holds its private key.
 */
public interface CertVisitor
{
    void visit(byte[] pem, String subject, String issuer, String serial, boolean hasKey) throws Exception;
}
