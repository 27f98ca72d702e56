package MivoVel;

import java.util.Vector;

/**
 * A user id with its self-certifications and the certifications made by other keys.
 */
class UserIdEntry implements Cloneable {
    private ValueHolder userId;
    private Vector certifications = new Vector();
    private Vector others = new Vector();
    private PublicKeyPacket primary;

    public void setUserId(ValueHolder userId) {
        this.userId = userId;
    }

    public ValueHolder getPacket() {
        return userId;
    }

    public String getUserIdValue() {
        return userId.getValue();
    }

    /**
     * mode tells where the signature came from (0 read, 2 made here); it is not kept.
     */
    public void addCertificationSignature(SignaturePacket sig, int mode) {
        certifications.add(sig);
    }

    public void addOtherSignature(SignaturePacket sig, int mode) {
        others.add(sig);
    }

    public void bindPrimary(PublicKeyPacket primary) {
        this.primary = primary;
    }

    public void collectPackets(Vector packets) {
        packets.addAll(certifications);
        packets.addAll(others);
    }

    /**
     * The newest self-certification, or null.
     */
    private SignaturePacket selfSignature() {
        SignaturePacket best = null;
        for (Object o : certifications) {
            SignaturePacket s = (SignaturePacket) o;
            if (best == null || s.created > best.created) {
                best = s;
            }
        }
        return best;
    }

    /**
     * Key expiration in seconds after the key's creation, 0 for none.
     */
    public int getExpiration() {
        SignaturePacket s = selfSignature();
        return s == null ? 0 : (int) s.keyExpiry;
    }

    public boolean hasKeyFlags() {
        SignaturePacket s = selfSignature();
        return s != null && s.keyFlags >= 0;
    }

    public int getFlagBits() {
        return hasKeyFlags() ? selfSignature().keyFlags : 0;
    }

    /**
     * 1 when the self-certification marks this user id as the primary one.
     */
    public int getPrimaryFlags() {
        SignaturePacket s = selfSignature();
        return s != null && s.primaryUserId ? 1 : 0;
    }

    public boolean isNewerThan(UserIdEntry other) {
        SignaturePacket a = selfSignature(), b = other.selfSignature();
        return a != null && (b == null || a.created > b.created);
    }

    /**
     * Certifies this user id of the bound primary key with key (type 0x10).
     */
    public void signWith(SecretKeyPacket key, String password, int hashAlgo) {
        SignaturePacket sig = new SignaturePacket();
        sig.setTag(0x10);
        sig.setSigType((byte) hashAlgo);
        sig.setTimeValue(key.getAlgorithm());
        sig.signCertification(key, primary, password, userId);
        others.add(sig);
    }

    /**
     * The name of "Name (Comment) <email>".
     */
    public void writeName(TextBuffer tb) {
        String v = getUserIdValue();
        int end = v.indexOf(" (") >= 0 ? v.indexOf(" (") : v.indexOf(" <") >= 0 ? v.indexOf(" <") : v.indexOf('<') >= 0 ? v.indexOf('<') : v.length();
        tb.append(v.substring(0, end).trim());
    }

    /**
     * The comment of "Name (Comment) <email>".
     */
    public void writeDetail(TextBuffer tb) {
        String v = getUserIdValue();
        int a = v.indexOf('('), b = v.lastIndexOf(')');
        if (a >= 0 && b > a) {
            tb.append(v.substring(a + 1, b));
        }
    }

    /**
     * The email of "Name (Comment) <email>".
     */
    public void writeExtra(TextBuffer tb) {
        String v = getUserIdValue();
        int a = v.lastIndexOf('<'), b = v.lastIndexOf('>');
        if (a >= 0 && b > a) {
            tb.append(v.substring(a + 1, b));
        }
    }

    @Override
    public UserIdEntry clone() {
        try {
            UserIdEntry e = (UserIdEntry) super.clone();
            e.certifications = new Vector(certifications);
            e.others = new Vector(others);
            return e;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
