package MivoVel;

/**
 * A user attribute packet (tag 17), e.g. a photo.
 */
class UserAttributePacket extends Packet {
    public UserAttributePacket() {
        tag = 17;
    }
}
