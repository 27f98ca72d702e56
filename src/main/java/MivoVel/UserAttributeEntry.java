/*
 * Pairs one user attribute packet with the signatures added over it; collectPackets and clone work
 * on the signature list only.
 */
package MivoVel;

import java.util.Vector;

/**
 * A user attribute with its signatures.
 */
class UserAttributeEntry implements Cloneable {
    private UserAttributePacket attribute;
    private Vector signatures = new Vector();

    public void setAttribute(UserAttributePacket attribute) {
        this.attribute = attribute;
    }

    public UserAttributePacket getPacket() {
        return attribute;
    }

    public void addSignature(SignaturePacket sig) {
        signatures.add(sig);
    }

    public void collectPackets(Vector packets) {
        // Only the signatures are added; the attribute packet is not.
        packets.addAll(signatures);
    }

    @Override
    public UserAttributeEntry clone() {
        try {
            UserAttributeEntry e = (UserAttributeEntry) super.clone();
            // A fresh list keeps later additions apart, but the attribute and signature packets
            // themselves stay shared.
            e.signatures = new Vector(signatures);
            return e;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
