package MivoVel;

/**
 * A secret subkey packet (tag 7).
 */
class SecretSubkeyPacket extends SecretKeyPacket {
    public SecretSubkeyPacket() {
        tag = 7;
    }
}
