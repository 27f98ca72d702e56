/*
 * Holds one subkey together with its binding and revocation signatures and the primary key it
 * belongs to. Queries about flags and expiry all go through binding(), which picks the newest type
 * 0x18 signature issued by the primary. If bindPrimary has not been called, bindings from any
 * issuer count. Revocation is judged only by whether any revocation signature was added. copyInto
 * and copyFrom move the signature lists between entries, either shared or copied.
 */
package MivoVel;

import java.util.Vector;

/**
 * A subkey with its binding and revocation signatures.
 */
class SubkeyEntry {
    private PublicKeyPacket subkey;
    private Vector bindings = new Vector();
    private Vector revocations = new Vector();
    /**
     * When null, binding() accepts every 0x18 binding regardless of issuer.
     */
    private PublicKeyPacket primary;

    public void setSubkey(PublicKeyPacket subkey) {
        this.subkey = subkey;
    }

    public PublicKeyPacket getSubkey() {
        return subkey;
    }

    public void addBindingSignature(SignaturePacket sig) {
        bindings.add(sig);
    }

    public void addRevocationSignature(SignaturePacket sig) {
        revocations.add(sig);
    }

    public void bindPrimary(PublicKeyPacket primary) {
        this.primary = primary;
    }

    public void collectPackets(Vector packets) {
        // Bindings come before revocations in the caller's vector.
        packets.addAll(bindings);
        packets.addAll(revocations);
    }

    /**
     * Copies into target; deep gives it its own signature lists and a public subkey packet
     * (tag 14) rebuilt from this one's public part.
     */
    public void copyInto(SubkeyEntry target, boolean deep) {
        target.subkey = subkey;
        if (deep) {
            // The deep copy builds a separate packet with tag 14 from this packet's raw bytes. A
            // shallow copy shares the same packet object.
            target.subkey = new PublicKeyPacket();
            target.subkey.tag = 14;
            target.subkey.setRawData(subkey.getRawBytes(), subkey.getDataLength());
        }
        // A shallow copy shares the Vector, so a signature added through either entry appears in
        // both.
        target.bindings = deep ? new Vector(bindings) : bindings;
        target.revocations = deep ? new Vector(revocations) : revocations;
        target.primary = primary;
    }

    /**
     * Gives target this entry's signature lists, shared.
     */
    public void copyFrom(SubkeyEntry target) {
        // The argument receives this entry's lists, and this entry itself is left unchanged.
        target.bindings = bindings;
        target.revocations = revocations;
    }

    /**
     * The newest subkey binding, preferring those made by the bound primary key.
     */
    private SignaturePacket binding() {
        TextBuffer id = new TextBuffer();
        if (primary != null) {
            // Issuers are compared against the first 8 bytes of the primary's key id.
            primary.writeKeyIdBytes(id);
        }
        SignaturePacket best = null;
        for (Object o : bindings) {
            SignaturePacket s = (SignaturePacket) o;
            boolean own = primary == null || id.equalsBytes(s.issuerId, 8);
            // The strict > keeps the earlier signature in the list when two have the same creation
            // time.
            if (s.sigType == 0x18 && own && (best == null || s.created > best.created)) {
                best = s;
            }
        }
        return best;
    }

    public boolean hasKeyFlags() {
        SignaturePacket s = binding();
        // A negative keyFlags counts as having no flags. So does having no binding at all, and
        // getKeyFlags then gives 0.
        return s != null && s.keyFlags >= 0;
    }

    public int getKeyFlags() {
        return hasKeyFlags() ? binding().keyFlags : 0;
    }

    public int getKeyAlgorithm() {
        return subkey.getAlgorithm();
    }

    public boolean isExpired() {
        SignaturePacket s = binding();
        // With no binding, or a keyExpiry of 0, the subkey is never reported as expired.
        return s != null && s.keyExpiry > 0 && KeyUtil.nowSeconds() > subkey.getCreationTime() + s.keyExpiry * 1000;
    }

    public boolean isRevokedSub() {
        // Any revocation counts; none of them is checked here.
        return !revocations.isEmpty();
    }

    public boolean isSecretSubkey() {
        // Tag 7 is the OpenPGP secret-subkey packet.
        return subkey.getTag() == 7;
    }

    public String getKeyIdString() {
        TextBuffer vb = new TextBuffer(), tb = new TextBuffer();
        subkey.writeKeyIdBytes(vb);
        // The key id bytes are written out as hex text.
        KeyUtil.writeHex(vb.getBytes(), vb.length(), tb);
        return tb.getText();
    }

    public String getFingerprintString() {
        TextBuffer vb = new TextBuffer(), tb = new TextBuffer();
        subkey.writeEncodedParams(vb);
        KeyUtil.writeHex(vb.getBytes(), vb.length(), tb);
        return tb.getText();
    }

    /**
     * Writes the subkey's fingerprint.
     */
    public void writeSubkeyKey(TextBuffer tb) {
        subkey.writeEncodedParams(tb);
    }

    /**
     * Signs the bound primary key and this subkey with key (type 0x18).
     */
    public void signWith(SecretKeyPacket key, String password, int hashAlgo) {
        SignaturePacket sig = new SignaturePacket();
        sig.setTag(0x18);
        sig.setSigType((byte) hashAlgo);
        sig.setTimeValue(key.getAlgorithm());
        sig.signBinding(key, primary, password, subkey);
        // The new signature is added to the existing bindings rather than replacing them.
        bindings.add(sig);
    }
}
