package MivoVel;

/**
 * A signature on the primary key (direct key signature or revocation) with the key it was read
 * or made with.
 */
class SignatureEntry implements Cloneable {
    private PublicKeyPacket key;
    private SignaturePacket signature;
    private PublicKeyPacket primary;
    private int type;

    public void setKeyAndSignature(PublicKeyPacket key, SignaturePacket signature) {
        this.key = key;
        this.signature = signature;
    }

    /**
     * Where the signature came from (2 made here).
     */
    public void setType(int type) {
        this.type = type;
    }

    public void bindPrimary(PublicKeyPacket primary) {
        this.primary = primary;
    }

    public SignaturePacket getSignaturePacket() {
        return signature;
    }

    public boolean isRevocation() {
        return signature.sigType == 0x20;
    }

    /**
     * The reason for revocation code, 0 when none is given.
     */
    public int getRevocationCode() {
        return Math.max(signature.revocationCode, 0);
    }

    public void writeReasonText(TextBuffer tb) {
        tb.setText(signature.reason);
    }

    /**
     * The issuer's fingerprint in hex, or its key id when the signature names no fingerprint.
     */
    public String getFingerprintText() {
        byte[] id = signature.issuerFingerprint != null ? signature.issuerFingerprint : signature.issuerId;
        TextBuffer tb = new TextBuffer();
        KeyUtil.writeHex(id, id.length, tb);
        return tb.getText();
    }

    /**
     * Signature type, issuer and, for a designated revoker, "revoker" and its fingerprint.
     */
    public String getSignatureText() {
        TextBuffer tb = new TextBuffer();
        tb.setFormatted("0x%02X %s", new Object[]{signature.sigType, getFingerprintText()});
        if (signature.revocationKey != null) {
            tb.append(" revoker ");
            KeyUtil.writeHex(java.util.Arrays.copyOfRange(signature.revocationKey, 2, signature.revocationKey.length), signature.revocationKey.length - 2, tb);
        }
        return tb.getText();
    }

    /**
     * For a revocation: a signature made at time (milliseconds) before it stays valid.
     */
    public boolean isValidAt(long time) {
        return time < signature.getSignatureTime();
    }

    @Override
    public SignatureEntry clone() {
        try {
            return (SignatureEntry) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
